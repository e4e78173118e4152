/*
 * Converts Binder annotations into the BinderEntity objects that TaomuGuice's module code reads
 * when it makes each Guice binding.
 */
package cool.taomu.guice;

import cool.taomu.guice.ann.Binder;
import cool.taomu.guice.entity.BinderEntity;

import java.util.ArrayList;
import java.util.List;

public class BinderRule {

    /**
     * One entity per Binder, in the order declared; the "" and Void.class markers become null.
     */
    public static List<BinderEntity> toBinderEntity(Binder[] binders) {
        final List<BinderEntity> entities = new ArrayList<BinderEntity>();
        for (final Binder it : binders) {
            final BinderEntity entity = new BinderEntity();
            entity.setBind(it.bind());
            // An empty name is left unset, so TaomuGuice binds without annotatedWith and the
            // binding has no Named key.
            if (!it.named().isEmpty()) {
                entity.setNamed(it.named());
            }
            if (!Void.class.equals(it.to())) {
                entity.setTo(it.to());
            }
            // The provider flag and the scope are copied as they are, with no marker value to
            // filter out.
            entity.setProvider(it.provider());
            entity.setIn(it.in());
            entities.add(entity);
        }
        return entities;
    }
}
