package cool.taomu.example;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import cool.taomu.asm.CreateClass;
import cool.taomu.asm.entity.ClassEntity;
import cool.taomu.asm.entity.MethodEntity;
import cool.taomu.guice.TaomuGuice;
import cool.taomu.guice.ann.Binders;
import cool.taomu.util.PropertyUtils;
import cool.taomu.util.TaomuServiceLoader;

import java.util.function.Supplier;

import org.objectweb.asm.Opcodes;

/**
 * The README's example: each part of the library used as a caller would.
 */
public class Example {

    public interface Greeter {
        String greet();
    }

    public static class PlainGreeter implements Greeter {
        public String greet() {
            return "hello from a plain provider";
        }
    }

    /**
     * The name registers it for dependences. taomu.properties supplies the greeting key.
     */
    @Binders(name = "example", properties = "taomu.properties")
    public static class InjectedGreeter implements Greeter {
        @Inject
        @Named("greeting")
        String greeting;

        public String greet() {
            return greeting;
        }
    }

    public static void main(String[] args) throws Exception {
        // asm: a class that implements Supplier, built and loaded at run time
        ClassEntity entity = new ClassEntity("cool.taomu.example.gen", "Hello");
        entity.setInterfaces(new String[] { "java/util/function/Supplier" });
        // The generated class gets a constructor copied from Object's no-argument one.
        CreateClass cc = CreateClass.Class(entity, Opcodes.V17).constructor(Object.class.getConstructors());
        // get returns the pushed string constant.
        cc.method(new MethodEntity("Object get()")).ldc("hello from a generated class").returnValue().endMethod();
        Supplier<?> hello = (Supplier<?>) cc.end().loadClass("cool.taomu.example.gen.Hello").getConstructor().newInstance();
        System.out.println("asm:     " + hello.get());

        // guice: an injector from the @Binders of a type, filled from taomu.properties
        System.out.println("guice:   " + TaomuGuice.entry(InjectedGreeter.class).getInstance(InjectedGreeter.class).greet());

        // util: the providers listed in META-INF/services, and a .yml flattened to dotted keys
        for (Greeter greeter : new TaomuServiceLoader<Greeter>(Greeter.class).getAll()) {
            System.out.println("service: " + greeter.greet());
        }
        System.out.println("yml:     " + PropertyUtils.load("taomu.yml"));
    }
}
