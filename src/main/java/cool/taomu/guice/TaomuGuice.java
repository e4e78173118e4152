/*
 * Builds a Guice injector for a type from its Box, Binders and Binder annotations. entry gathers
 * them into BindersEntity groups through toBox and records every named group in the static map. It
 * then walks the groups through addModule, which recurses into named dependences before adding a
 * group's own module, so dependences come first in the module list. toModule turns a group into an
 * AbstractModule whose configure binds each rule, binds properties and installs listed modules.
 * The map is never cleared, so names from earlier entry calls stay resolvable, and a name read
 * again replaces its earlier group.
 */
package cool.taomu.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Scopes;
import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.binder.ScopedBindingBuilder;
import com.google.inject.name.Names;

import cool.taomu.guice.ann.Binder;
import cool.taomu.guice.ann.Binders;
import cool.taomu.guice.ann.Box;
import cool.taomu.guice.entity.BinderEntity;
import cool.taomu.guice.entity.BindersEntity;
import cool.taomu.guice.entity.BoxEntity;
import cool.taomu.util.PropertyUtils;
import cool.taomu.util.TaomuGuiceUitl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * Makes a Guice injector from the Binder, Binders and Box annotations of a type.
 */
@SuppressWarnings("all")
public class TaomuGuice {

    /**
     * Every named Binders read by entry, on any type, so that a later type may depend on it.
     */
    private final static ConcurrentHashMap<String, BindersEntity> named = new ConcurrentHashMap<String, BindersEntity>();

    public static Injector entry(Class<?> zlass) {
        final BoxEntity box = toBox(zlass);
        // Names are registered before any module is built, so one group on this type can depend on
        // another declared after it, as BoxType's "a" depends on "b".
        box.getValues().forEach(it -> {
            if (it.getName() != null) {
                named.put(it.getName(), it);
            }
        });
        final List<Module> modules = new ArrayList<Module>();
        // Groups are compared by reference, so a group reached both directly and as a dependence
        // is installed once, whatever BindersEntity's equals does.
        final Set<BindersEntity> installed = Collections.newSetFromMap(new IdentityHashMap<BindersEntity, Boolean>());
        box.getValues().forEach(it -> addModule(it, installed, modules));
        return Guice.createInjector(modules);
    }

    /**
     * Values come in a fixed order: the Box entries, then a lone Binders, then a lone Binder
     * wrapped in a fresh BindersEntity that holds only that rule.
     */
    private static BoxEntity toBox(Class<?> zlass) {
        final List<BindersEntity> values = new ArrayList<BindersEntity>();
        final Box box = zlass.getAnnotation(Box.class);
        if (box != null) {
            for (final Binders bs : box.value()) {
                values.add(TaomuGuiceUitl.toBinders(bs));
            }
        }
        final Binders binders = zlass.getAnnotation(Binders.class);
        if (binders != null) {
            values.add(TaomuGuiceUitl.toBinders(binders));
        }
        final Binder binder = zlass.getAnnotation(Binder.class);
        if (binder != null) {
            final BindersEntity single = new BindersEntity();
            single.setValues(BinderRule.toBinderEntity(new Binder[] { binder }));
            values.add(single);
        }
        return new BoxEntity(values);
    }

    /**
     * Adds the dependences first, each Binders once.
     */
    private static void addModule(BindersEntity binders, Set<BindersEntity> installed, List<Module> modules) {
        // A false result from add means the group was already seen, which stops repeats and
        // cycles: with a depending on b and b on a, a is marked, b is visited, b's call for a
        // returns at once, so b's module is added before a's.
        if (!installed.add(binders)) {
            return;
        }
        if (binders.getDependence() != null) {
            for (final String name : binders.getDependence()) {
                // The lookup also finds groups registered by earlier entry calls, such as "base"
                // from BaseType.
                final BindersEntity dependence = named.get(name);
                if (dependence == null) {
                    // An unknown name ends the whole entry call before any injector is created.
                    throw new IllegalArgumentException("Unknown Binders dependence: " + name);
                }
                addModule(dependence, installed, modules);
            }
        }
        modules.add(toModule(binders));
    }

    private static Module toModule(BindersEntity binders) {
        // configure runs only while Guice creates the injector, so a failure to load properties or
        // to construct an installed module surfaces from createInjector.
        return new AbstractModule() {
            @Override
            protected void configure() {
                if (binders.getValues() != null) {
                    binders.getValues().forEach(it -> bindEntity(it));
                }
                if (binders.getProperties() != null) {
                    // Each property becomes a String constant bound under Named with its key, e.g.
                    // greeting.
                    Names.bindProperties(binder(), PropertyUtils.load(binders.getProperties()));
                }
                if (binders.getInstalls() != null) {
                    for (final Class<? extends Module> module : binders.getInstalls()) {
                        try {
                            // An installed module needs a no-argument constructor; any exception
                            // from it is rethrown unchanged through sneakyThrow.
                            install(module.getDeclaredConstructor().newInstance());
                        } catch (Throwable e) {
                            throw Exceptions.sneakyThrow(e);
                        }
                    }
                }
            }

            private void bindEntity(BinderEntity entity) {
                final AnnotatedBindingBuilder annotated = bind(entity.getBind());
                final LinkedBindingBuilder builder = entity.getNamed() == null ? annotated : annotated.annotatedWith(Names.named(entity.getNamed()));
                // Without a target the binding stays untargeted, so Guice builds the bound type
                // itself, as for Fresh.
                ScopedBindingBuilder scoped = builder;
                if (entity.getTo() != null) {
                    // When provider is set, the target class is bound as a Provider, so
                    // CounterProvider supplies Counter(7) rather than being the instance.
                    scoped = entity.isProvider() ? builder.toProvider((Class) entity.getTo()) : builder.to((Class) entity.getTo());
                }
                // Any scope value other than these two adds no scope call.
                switch (entity.getIn()) {
                    case SINGLETON:
                        scoped.in(Scopes.SINGLETON);
                        break;
                    case NO_SCOPE:
                        scoped.in(Scopes.NO_SCOPE);
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
