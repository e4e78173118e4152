/*
 * Converts a Binders annotation into a BindersEntity, copying each attribute only when it is
 * non-empty, so an empty array or string leaves the matching entity field null. Binder values are
 * converted by BinderRule.toBinderEntity.
 */
package cool.taomu.util;

import cool.taomu.guice.BinderRule;
import cool.taomu.guice.ann.Binders;
import cool.taomu.guice.entity.BindersEntity;

import org.eclipse.xtext.xbase.lib.StringExtensions;

public class TaomuGuiceUitl {

    public static BindersEntity toBinders(Binders bs) {
        final BindersEntity entity = new BindersEntity();
        if (bs.dependence().length > 0) {
            entity.setDependence(bs.dependence());
        }
        // The annotation's name defaults to "default", so the name is set unless it is explicitly
        // given as empty.
        if (!StringExtensions.isNullOrEmpty(bs.name())) {
            entity.setName(bs.name());
        }
        if (!StringExtensions.isNullOrEmpty(bs.properties())) {
            entity.setProperties(bs.properties());
        }
        if (bs.installs().length > 0) {
            entity.setInstalls(bs.installs());
        }
        if (bs.value().length > 0) {
            entity.setValues(BinderRule.toBinderEntity(bs.value()));
        }
        return entity;
    }
}
