/*
 * Groups Binder annotations under a name, with an optional properties value, extra Guice modules
 * to install and the names of other groups.
 */
package cool.taomu.guice.ann;

import com.google.inject.Module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Box.class)
public @interface Binders {

    String name() default "default";

    Binder[] value() default {};

    String properties() default "";

    Class<? extends Module>[] installs() default {};

    /**
     * 依赖的 binders
     */
    String[] dependence() default {};

}
