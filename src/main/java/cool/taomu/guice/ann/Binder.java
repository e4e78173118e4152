/*
 * Repeatable type annotation describing one binding: the bound type, an optional name, a target
 * class, a provider flag and a scope.
 */
package cool.taomu.guice.ann;

import cool.taomu.guice.entity.Scope;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Binders.class)
public @interface Binder {

    Class<?> bind() default Object.class;

    String named() default "";

    Class<?> to() default Void.class;

    boolean provider() default false;

    Scope in() default Scope.None;

}
