/*
 * Adds a helper that builds a Guice key for Object, qualified by a given annotation instance.
 */
package cool.taomu.guice;

import java.lang.annotation.Annotation;

public class Key<T> extends com.google.inject.Key<T> {

    /**
     * @param ann Key Annotation 需要命名的附加文本
     * */
     public static com.google.inject.Key<Object> get(Annotation ann){
         return com.google.inject.Key.get(Object.class,ann);
     }

}
