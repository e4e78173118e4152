package cool.taomu.util;

import com.google.inject.Module;

import cool.taomu.guice.BinderRule;
import cool.taomu.guice.ann.Binder;
import cool.taomu.guice.ann.Binders;
import cool.taomu.guice.entity.BindersEntity;

import java.util.List;

import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

public class TaomuGuiceUitl {

    /**
     * Copies only non-empty annotation values; the rest of the entity stays null.
     */
    public static BindersEntity toBinders(Binders bs) {
        final BindersEntity entity = new BindersEntity();
        final boolean hasDependence = ((List<String>) Conversions.doWrapArray(bs.dependence())).size() > 0;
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
        final boolean hasInstalls = ((List<Class<? extends Module>>) Conversions.doWrapArray(bs.installs())).size() > 0;
        if (hasInstalls) {
            entity.setInstalls(bs.installs());
        }
        // Each Binder is turned into an entity by BinderRule; order is kept as declared.
        final boolean hasValues = ((List<Binder>) Conversions.doWrapArray(bs.value())).size() > 0;
        if (hasValues) {
            entity.setValues(BinderRule.toBinderEntity(bs.value()));
        }
        return entity;
    }
}
