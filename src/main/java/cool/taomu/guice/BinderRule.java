package cool.taomu.guice;

import cool.taomu.guice.ann.Binder;
import cool.taomu.guice.entity.BinderEntity;

import java.util.List;

import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class BinderRule {

    /**
     * One entity per Binder, in the order declared; the "" and Void.class markers become null.
     */
    public static List<BinderEntity> toBinderEntity(Binder[] binders) {
        return ListExtensions.map((List<Binder>) Conversions.doWrapArray(binders), it -> {
            final BinderEntity entity = new BinderEntity();
            entity.setBind(it.bind());
            if (!it.named().isEmpty()) {
                entity.setNamed(it.named());
            }
            if (!Void.class.equals(it.to())) {
                entity.setTo(it.to());
            }
            entity.setProvider(it.provider());
            entity.setIn(it.in());
            return entity;
        });
    }
}
