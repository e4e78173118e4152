/*
 * Tests the runtime class builder: each test describes a class with ClassEntity, FieldEntity and
 * MethodEntity, emits its bytecode through CreateClass and the CreateMethod chain, then loads it
 * and checks its behaviour by reflection or through an interface. They cover a subclass with a
 * field, copied constructors and a method built from loads, stores and calls; a method forwarding
 * boxed arguments to a static handler; lookup of several generated classes by name; and interface
 * and abstract output.
 */
package cool.taomu.asm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cool.taomu.asm.entity.ClassEntity;
import cool.taomu.asm.entity.FieldEntity;
import cool.taomu.asm.entity.MethodEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.Method;

public class CreateClassTest {

    /**
     * Superclass of the generated Point; its public constructor is copied, so new Point("p", 3)
     * reaches Base("p", 3).
     */
    public static class Base {
        private final String name;
        private final int count;

        public Base(String name, int count) {
            this.name = name;
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * The long parameter takes two local slots, so the forwarding test also covers a wide
     * argument.
     */
    public interface Joiner {
        int join(long number, String text);
    }

    /**
     * Called from the generated join with its boxed arguments; for 40L and "hello" it gives 40 + 5
     * = 45, returned boxed as an Integer.
     */
    public static Object handle(Object[] args) {
        return (int) (((Long) args[0]) + ((String) args[1]).length());
    }

    private static final String BASE = Type.getInternalName(Base.class);

    /**
     * Owners are given as an internal name, a dotted name or a Class object across this test.
     */
    private static final String BUILDER = "java.lang.StringBuilder";

    @Test
    public void subclassWithFieldConstructorsAndMethodLoads() throws Exception {
        ClassEntity entity = new ClassEntity("cool.taomu.gen", "Point");
        entity.setSuperclass(BASE);
        entity.setInterfaces(new String[] { "java/util/function/Supplier" });
        FieldEntity label = new FieldEntity("label", "Ljava/lang/String;");
        PrintStream err = System.err;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // The third argument true makes CreateClass write a trace to System.err; it is captured
        // here and checked below for the internal name.
        System.setErr(new PrintStream(trace, true));
        CreateClass cc;
        try {
            cc = CreateClass.Class(entity, Opcodes.V17, true);
            cc.filed(label);
            cc.constructor(Base.class.getConstructors());
            CreateMethod m = cc.method(new MethodEntity("Object get()"));
            // Sets label to the result of this.getName(), the value pushed by the lambda.
            m.setField(label, it -> it.This().invokeVirtual(new MethodEntity(BASE, "String getName()")));
            m.NEW(StringBuilder.class).dup().invokeSpecial(new MethodEntity(BUILDER, "void <init>()"));
            // The new builder is kept in the local sb and reloaded, so the stack holds sb and then
            // label for the first append.
            m.store("sb", StringBuilder.class).load("sb").getField(label);
            m.invokeVirtual(BUILDER, "java.lang.StringBuilder append(java.lang.String)").ldc(":");
            m.invokeVirtual(BUILDER, "java.lang.StringBuilder append(java.lang.String)");
            // Appending getCount() after "p" and ":" yields "p:3".
            m.This().invokeVirtual(new MethodEntity(Base.class.getName(), "int getCount()"));
            m.invokeVirtual(BUILDER, "java.lang.StringBuilder append(int)");
            // The cast matches get's Object return type before the value is returned.
            m.invokeVirtual(StringBuilder.class, "java.lang.String toString()").checkCast(Object.class).returnValue().endMethod();
            cc.end();
        } finally {
            // Restored in finally so a failing build does not leave stderr redirected.
            System.setErr(err);
        }
        assertTrue(trace.toString().contains("cool/taomu/gen/Point"));
        Class<?> point = cc.loadClass("cool.taomu.gen.Point");
        // The (String, int) constructor exists only because it was copied from Base.
        Supplier<?> instance = (Supplier<?>) point.getConstructor(String.class, int.class).newInstance("p", 3);
        assertEquals("p:3", instance.get());
    }

    @Test
    public void forwardingMethodBoxesArgumentsAndUnboxesAnswer() throws Exception {
        ClassEntity entity = new ClassEntity("cool.taomu.gen", "Forward");
        entity.setInterfaces(new String[] { Type.getInternalName(Joiner.class) });
        CreateClass cc = CreateClass.Class(entity, Opcodes.V17);
        cc.constructor(Object.class.getConstructors());
        java.lang.reflect.Method join = Joiner.class.getMethod("join", long.class, String.class);
        CreateMethod m = cc.method(new MethodEntity("int join(long, String)"));
        // An Object array of length 2 is left on the stack for buildArguments to fill with the
        // boxed long and the String.
        m.getGa().push(2);
        m.getGa().newArray(Type.getType(Object.class));
        m.buildArguments(Method.getMethod(join));
        m.invokeStatic(Type.getInternalName(CreateClassTest.class), "Object handle(Object[])", false);
        m.buildReturnValue(join).returnValue().endMethod();
        cc.end();
        Joiner joiner = (Joiner) cc.loadClass("cool.taomu.gen.Forward").getConstructor().newInstance();
        // 40 plus the length 5 of "hello" gives 45, unboxed back to int.
        assertEquals(45, joiner.join(40L, "hello"));
    }

    @Test
    public void loadZlassFindsEachGeneratedClass() {
        // Both classes are built first and looked up in reverse order, so the lookup does not just
        // return the last class made.
        for (String name : new String[] { "First", "Second" }) {
            CreateClass.Class(new ClassEntity("cool.taomu.gen", name), Opcodes.V17).constructor(Object.class.getConstructors()).end();
        }
        assertEquals("cool.taomu.gen.Second", CreateClass.loadZlass("cool.taomu.gen.Second").getName());
        assertEquals("cool.taomu.gen.First", CreateClass.loadZlass("cool.taomu.gen.First").getName());
    }

    @Test
    public void interfaceAndAbstractClassKeepAbstractMethods() throws Exception {
        CreateClass shape = CreateClass.Interface(new ClassEntity("cool.taomu.gen", "Shape"), Opcodes.V17);
        MethodEntity area = new MethodEntity("int area()");
        // With ACC_ABSTRACT the method has no body, so endMethod follows directly.
        area.setAccess(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT);
        shape.method(area).endMethod();
        Class<?> loaded = shape.end().loadClass("cool.taomu.gen.Shape");
        assertTrue(loaded.isInterface());

        CreateClass base = CreateClass.Abstract(new ClassEntity("cool.taomu.gen", "AbstractShape"), Opcodes.V17);
        // The abstract class still gets a constructor, unlike the interface, and reuses the same
        // abstract area method.
        base.constructor(Object.class.getConstructors()).method(area).endMethod();
        Class<?> abstractShape = base.end().loadClass("cool.taomu.gen.AbstractShape");
        assertTrue(Modifier.isAbstract(abstractShape.getModifiers()));
        assertTrue(Modifier.isAbstract(abstractShape.getMethod("area").getModifiers()));
    }
}
