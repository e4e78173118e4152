/*
 * Checks TaomuServiceLoader against the two Greeter providers listed for the tests, one plain and
 * one that needs injection from its Binders.
 */
package cool.taomu.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cool.taomu.example.Example.Greeter;
import cool.taomu.example.Example.InjectedGreeter;
import cool.taomu.example.Example.PlainGreeter;

import org.junit.jupiter.api.Test;

public class TaomuServiceLoaderTest {

    @Test
    public void loadsPlainAndInjectedProviders() {
        TaomuServiceLoader<Greeter> loader = new TaomuServiceLoader<Greeter>(Greeter.class);
        assertEquals(2, loader.getAll().size());
        // first() gives the injected provider, so listing order decides it.
        assertTrue(loader.first() instanceof InjectedGreeter);
        assertEquals("hello from a plain provider", loader.get(PlainGreeter.class.getName()).greet());
        // Its greeting comes from taomu.properties, so the loader builds this provider through
        // Guice injection.
        assertEquals("hello from a properties file", loader.get((Class) InjectedGreeter.class).greet());
        assertTrue(loader.get(Greeter.class) instanceof InjectedGreeter);
    }
}
