/*
 * Lookup contract for service providers: by name, by type, the first one, or all of them.
 */
package cool.taomu.util;

import java.util.Collection;

public interface ITaomuServiceLoader<E> {

    E get(String name);

    E get(Class<E> e);

    E first();

    Collection<E> getAll();

}
