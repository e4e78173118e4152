/*
 * Builds one JVM class with ASM and then acts as the class loader for it. The constructor writes
 * the class header, optionally through a tracer. Callers then add fields, pass-through
 * constructors and methods; each method body is written by a CreateMethod that shares the same
 * visitor. Finally they call end() and either read the bytes or let findClass define them. Each
 * instance registers itself in a static set that loadZlass searches by class name.
 */
package cool.taomu.asm;

import cool.taomu.asm.entity.ClassEntity;
import cool.taomu.asm.entity.FieldEntity;
import cool.taomu.asm.entity.MethodEntity;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.function.Consumer;

import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.commons.Method;
import org.objectweb.asm.util.TraceClassVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("all")
public class CreateClass extends ClassLoader implements Comparable {

    private final static Logger LOG = LoggerFactory.getLogger(CreateClass.class);

    /**
     * Each constructed instance is added here and kept; loadZlass searches this set by class name.
     */
    private final static ConcurrentSkipListSet<ClassLoader> loaders = new ConcurrentSkipListSet<ClassLoader>();

    private ClassWriter cwriter;

    /**
     * All writes go through this visitor, which is either cwriter itself or a tracer that forwards
     * to it.
     */
    private ClassVisitor tcvisitor;

    private GeneratorAdapter ga;

    private ClassEntity classEntity;

    public CreateClass(ClassEntity classEntity, int version, int access) {
        this(classEntity, version, access, false);
    }

    public CreateClass(ClassEntity classEntity, int version, int access, boolean isDebug) {
        CreateClass.loaders.add(this);
        // With COMPUTE_FRAMES and COMPUTE_MAXS, ASM works out the stack map frames and the max
        // stack and locals, so generated code never has to state them.
        this.cwriter = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
        if (isDebug) {
            this.tcvisitor = new TraceClassVisitor(this.cwriter, new PrintWriter(System.err));
        } else {
            this.tcvisitor = this.cwriter;
        }
        this.classEntity = classEntity;
        // Writes the class header, which must come before any member is visited; no generic
        // signature is given.
        this.tcvisitor.visit(version, access, classEntity.getFullName(), null, classEntity.getSuperclass(), classEntity.getInterfaces());
    }

    public  static CreateClass Class(ClassEntity classEntity, int version, boolean isDebug) {
        return new CreateClass(classEntity, version, Opcodes.ACC_PUBLIC, isDebug);
    }

    public static CreateClass Class(ClassEntity classEntity, int version) {
        return new CreateClass(classEntity, version, Opcodes.ACC_PUBLIC);
    }

    public static CreateClass Interface(ClassEntity classEntity, int version) {
        return new CreateClass(classEntity, version, Opcodes.ACC_PUBLIC + Opcodes.ACC_INTERFACE + Opcodes.ACC_ABSTRACT);
    }

    public static CreateClass Abstract(ClassEntity classEntity, int version) {
        return new CreateClass(classEntity, version, Opcodes.ACC_PUBLIC + Opcodes.ACC_ABSTRACT);
    }

    public void filed(FieldEntity field) {
        // ASM keeps the value as a constant initial value only for static fields and ignores it
        // for instance fields.
        this.tcvisitor.visitField(field.getAccess(), field.getName(), field.getDescriptor(), null, field.getValue()).visitEnd();
    }

    /**
     * For each non-null reflective constructor, emits a public constructor with the same
     * descriptor that passes every argument to the superclass constructor of that descriptor. For
     * example, a super constructor (String, int) yields <init>(Ljava/lang/String;I)V doing aload
     * 0, loading args 0..1, then invokespecial on the superclass. The superclass must declare each
     * such constructor.
     */
    public CreateClass constructor(Constructor<?>[] constructor) {
        final Consumer<Constructor<?>> consumer = it -> {
            final Method m = Method.getMethod(it);
            final GeneratorAdapter ga = new GeneratorAdapter(Opcodes.ACC_PUBLIC, m, null, null, this.tcvisitor);
            ga.loadThis();
            final int parameterCount = it.getParameters().length;
            // loadArgs is only called when there is at least one parameter.
            if (parameterCount > 0) {
                ga.loadArgs(0, parameterCount);
            }
            ga.invokeConstructor(Type.getObjectType(this.classEntity.getSuperclass()), m);
            ga.returnValue();
            ga.endMethod();
        };
        IterableExtensions.filterNull(((Iterable<Constructor<?>>) Conversions.doWrapArray(constructor))).forEach(consumer);
        return this;
    }

    /**
     * Replaces ga with an adapter for the new method. The returned builder writes into this class,
     * and the method must be closed with endMethod before end().
     */
    public CreateMethod method(MethodEntity method) {
        final int access = method.getAccess();
        final Method defineMethod = Method.getMethod(method.getDefineMethod(), method.isDefaultPackage());
        this.ga = new GeneratorAdapter(access, defineMethod, null, null, this.tcvisitor);
        return new CreateMethod(this.classEntity, this.ga);
    }

    public CreateClass end() {
        this.tcvisitor.visitEnd();
        return this;
    }

    public byte[] toByteArray() {
        return this.cwriter.toByteArray();
    }

    /**
     * Defines the class from the bytes written so far, so end() should come first. The name must
     * be the dotted full name or defineClass rejects it. loadClass reaches this method only when
     * the parent loaders cannot find the name.
     */
    @Override
    public Class<?> findClass(String name) {
        final byte[] bytes = toByteArray();
        CreateClass.LOG.info("findClass");
        return super.defineClass(name, bytes, 0, bytes.length);
    }

    /**
     * Returns the class from the first registered loader whose loadClass succeeds; a loader that
     * cannot load the name is passed over.
     */
    public static Class<?> loadZlass(String name) {
        final Functions.Function1<ClassLoader, Boolean> function = it -> {
            try {
                return it.loadClass(name) != null;
            } catch (Throwable e) {
                return false;
            }
        };
        try {
            return IterableExtensions.findFirst(CreateClass.loaders, function).loadClass(name);
        } catch (Throwable e) {
            // sneakyThrow rethrows a checked exception such as ClassNotFoundException without
            // declaring it.
            throw Exceptions.sneakyThrow(e);
        }
    }

    @Override
    public int compareTo(Object arg0) {
        return 1;
    }
}
