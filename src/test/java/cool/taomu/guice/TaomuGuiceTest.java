/*
 * Tests TaomuGuice.entry on annotated marker types: a single Binder, several rules using names, a
 * provider and scopes, a Binders group with properties and an installed module, and groups that
 * depend on each other by name. Named groups persist in TaomuGuice's static map, which the
 * dependence test relies on.
 */
package cool.taomu.guice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.name.Names;

import cool.taomu.guice.ann.Binder;
import cool.taomu.guice.ann.Binders;
import cool.taomu.guice.entity.Scope;

import org.junit.jupiter.api.Test;

public class TaomuGuiceTest {

    public interface Service {
    }

    public static class ServiceImpl implements Service {
    }

    public static class Other implements Service {
    }

    public static class Fresh {
    }

    /**
     * The only constructor takes an int and lacks Inject, so Guice can obtain Counter only through
     * CounterProvider.
     */
    public static class Counter {
        final int value;

        Counter(int value) {
            this.value = value;
        }
    }

    public static class CounterProvider implements Provider<Counter> {
        public Counter get() {
            return new Counter(7);
        }
    }

    /**
     * Needs a public no-argument constructor because toModule creates installed modules by
     * reflection.
     */
    public static class ExtraModule extends AbstractModule {
        @Override
        protected void configure() {
            bind(Integer.class).toInstance(42);
        }
    }

    @Binder(bind = Service.class, to = ServiceImpl.class)
    static class Plain {
    }

    @Binder(named = "x", to = Other.class)
    @Binder(bind = Counter.class, to = CounterProvider.class, provider = true)
    @Binder(bind = ServiceImpl.class, in = Scope.SINGLETON)
    @Binder(bind = Fresh.class)
    static class Rules {
    }

    /**
     * The properties file supplies the Named greeting string and ExtraModule binds Integer to 42.
     */
    @Binders(name = "props", properties = "taomu.properties", installs = ExtraModule.class)
    static class WithProperties {
    }

    @Binders(name = "base", value = @Binder(bind = Service.class, to = ServiceImpl.class))
    static class BaseType {
    }

    /**
     * a and b depend on each other and both on base; each is installed once, and base resolves
     * only after BaseType has been entered.
     */
    @Binders(name = "a", dependence = { "base", "b" }, value = @Binder(named = "a", to = Other.class))
    @Binders(name = "b", dependence = { "a", "base" }, value = @Binder(bind = Fresh.class, in = Scope.SINGLETON))
    static class BoxType {
    }

    /**
     * "missing" is never registered, so entry must fail naming it.
     */
    @Binders(name = "lost", dependence = "missing")
    static class Lost {
    }

    @Test
    public void entryBindsTheTypesBinder() {
        assertTrue(TaomuGuice.entry(Plain.class).getInstance(Service.class) instanceof ServiceImpl);
    }

    @Test
    public void binderRulesNamedProviderAndScope() {
        Injector injector = TaomuGuice.entry(Rules.class);
        assertTrue(injector.getInstance(Key.get(Names.named("x"))) instanceof Other);
        assertEquals(7, injector.getInstance(Counter.class).value);
        assertSame(injector.getInstance(ServiceImpl.class), injector.getInstance(ServiceImpl.class));
        assertNotSame(injector.getInstance(Fresh.class), injector.getInstance(Fresh.class));
    }

    @Test
    public void bindersPropertiesAndInstalls() {
        Injector injector = TaomuGuice.entry(WithProperties.class);
        assertEquals("hello from a properties file", injector.getInstance(com.google.inject.Key.get(String.class, Names.named("greeting"))));
        assertEquals(42, injector.getInstance(Integer.class));
    }

    @Test
    public void boxInstallsEachDependenceOnce() {
        // Must run before BoxType so that "base" is already in the shared map.
        TaomuGuice.entry(BaseType.class);
        Injector injector = TaomuGuice.entry(BoxType.class);
        assertTrue(injector.getInstance(Service.class) instanceof ServiceImpl);
        assertTrue(injector.getInstance(Key.get(Names.named("a"))) instanceof Other);
        // Fresh is a singleton here through group b's rule, unlike in Rules, because each entry
        // call builds its own injector.
        assertSame(injector.getInstance(Fresh.class), injector.getInstance(Fresh.class));
        Exception e = assertThrows(IllegalArgumentException.class, () -> TaomuGuice.entry(Lost.class));
        assertTrue(e.getMessage().contains("missing"));
    }
}
