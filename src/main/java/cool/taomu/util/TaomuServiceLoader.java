/*
 * Wraps java.util.ServiceLoader to find implementations of one service type and caches them in a
 * sorted map keyed by implementation class name. init fills the cache lazily, and each public
 * lookup calls it first. A class carrying Box, Binder or Binders is stored as the object that
 * TaomuGuice.entry builds for that class. Any other class is stored as the instance ServiceLoader
 * created. A lookup by class falls back to the first cached instance of the requested type.
 */
package cool.taomu.util;

import cool.taomu.guice.TaomuGuice;
import cool.taomu.guice.ann.Binder;
import cool.taomu.guice.ann.Binders;
import cool.taomu.guice.ann.Box;

import java.util.Collection;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentSkipListMap;

import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaomuServiceLoader<E> implements ITaomuServiceLoader<E> {

	private static final Logger LOG = LoggerFactory.getLogger(TaomuServiceLoader.class);

	/**
	 * The skip-list map keeps entries sorted by class name, and that order decides what first
	 * returns and the order of getAll.
	 */
	private final ConcurrentSkipListMap<String, E> providers = new ConcurrentSkipListMap<String, E>();

	/** 服务 接口定义 */
	private Class<E> zlass;

	private ClassLoader loader;

	public TaomuServiceLoader(Class<E> zlass) {
		this(zlass, Thread.currentThread().getContextClassLoader());
	}

	public TaomuServiceLoader(Class<E> zlass, ClassLoader loader) {
		this.zlass = zlass;
		this.loader = loader;
	}

	/**
	 * Because of the synchronized empty check, concurrent first calls fill the map only once. If
	 * no provider is found, the map stays empty and every later call scans with ServiceLoader
	 * again.
	 */
	private synchronized void init() {
		// 如果里面填充数据，则不再进行填入
		if (!this.providers.isEmpty()) {
			return;
		}
		final ServiceLoader<E> serviceLoader = ServiceLoader.load(this.zlass, loader);

		Procedures.Procedure1<E> registerProvider = (s) -> {
			LOG.info("加载 {}", s.getClass().getName());
			// 如果是Box或者Binder或者Binders 注解需要自写Builder注入.
			if (s.getClass().getAnnotation(Box.class) == null && s.getClass().getAnnotation(Binder.class) == null
					&& s.getClass().getAnnotation(Binders.class) == null) {
				// The key is the class name, so if two providers share a class name, the one
				// registered last replaces the other.
				this.providers.put(s.getClass().getName(), s);
			} else {
				LOG.info("解析Box");
				// The instance s created by ServiceLoader is discarded here; the map holds the
				// object that getInstance returns for the same class.
				E instance = (E) TaomuGuice.entry(s.getClass()).getInstance(s.getClass());
				this.providers.put(s.getClass().getName(), instance);
			}
		};
		IteratorExtensions.forEach(serviceLoader.iterator(), registerProvider);

	}

	/**
	 * Looks up by the name of the class passed in; given the service interface or another supertype,
	 * returns the first provider that is an instance of it.
	 */
	public E get(Class<E> zlass) {
		E named = get(zlass.getName());
		// Example: with providers keyed a.A and a.B that both implement the service interface, get
		// with that interface finds no entry under the interface's own name, so it returns the
		// instance for a.A, the first in name order.
		return named != null ? named : IterableExtensions.findFirst(getAll(), it -> zlass.isInstance(it));
	}

	public E get(String name) {
		init();
		// Returns null when no provider has exactly this class name.
		return this.providers.get(name);
	}

	public Collection<E> getAll() {
		init();
		return this.providers.values();
	}

	public E first() {
		init();
		// Returns the provider with the smallest class name; with no providers, the array is empty
		// and indexing it throws ArrayIndexOutOfBoundsException.
		return (E) ((Object[]) Conversions.unwrapArray(this.providers.values(), Object.class))[0];
	}
}
