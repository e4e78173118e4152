/*
 * Container annotation that holds the Binders annotations repeated on one type.
 */
package cool.taomu.guice.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Box {

    Binders[] value();

}
