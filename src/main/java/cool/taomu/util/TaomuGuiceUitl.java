package cool.taomu.util;

import cool.taomu.guice.BinderRule;
import cool.taomu.guice.ann.Binders;
import cool.taomu.guice.entity.BindersEntity;

import org.eclipse.xtext.xbase.lib.StringExtensions;

public class TaomuGuiceUitl {

    /**
     * Copies only non-empty annotation values; the rest of the entity stays null.
     */
    public static BindersEntity toBinders(Binders bs) {
        final BindersEntity entity = new BindersEntity();
        final boolean hasDependence = bs.dependence().length > 0;
        if (hasDependence) {
            entity.setDependence(bs.dependence());
        }
        // Binders.name defaults to "default", so this branch is taken unless the name is set to
        // "".
        final boolean hasName = !StringExtensions.isNullOrEmpty(bs.name());
        if (hasName) {
            entity.setName(bs.name());
        }
        final boolean hasProperties = !StringExtensions.isNullOrEmpty(bs.properties());
        if (hasProperties) {
            entity.setProperties(bs.properties());
        }
        final boolean hasInstalls = bs.installs().length > 0;
        if (hasInstalls) {
            entity.setInstalls(bs.installs());
        }
        // Each Binder is turned into an entity by BinderRule; order is kept as declared.
        final boolean hasValues = bs.value().length > 0;
        if (hasValues) {
            entity.setValues(BinderRule.toBinderEntity(bs.value()));
        }
        return entity;
    }
}
