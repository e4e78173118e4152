/*
 * Emits the bytecode of one method body through an ASM GeneratorAdapter as a fluent chain, where
 * each call appends instructions and returns the builder. Owner types and signatures arrive as
 * dotted names and declaration strings, which are turned into slash-form internal names and ASM
 * Method objects on each call. Named locals live in a map from name to slot and type: store fills
 * it and load reads it. buildArguments packs the current method's arguments into an Object array
 * already on the stack, and buildReturnValue turns an Object on the stack into a declared return
 * type.
 */
package cool.taomu.asm;

import com.google.common.base.Objects;

import cool.taomu.asm.entity.ClassEntity;
import cool.taomu.asm.entity.FieldEntity;
import cool.taomu.asm.entity.MethodEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.commons.Method;

/**
 * 如果方法返回值不为空则会有一个返回值压入虚拟机操作数栈 使用pop操作删除
 * */
@Accessors
@SuppressWarnings("all")
public class CreateMethod {
    /**
     * Callback that writes instructions into the given builder; setField uses it to push the value
     * being stored.
     */
    public static interface Instruct {
        public abstract void coding(CreateMethod builder);
    }

    @Accessors
    @SuppressWarnings("all")
    public static final class Variable {
        private Integer index;

        private Type type;

        public Variable(final Integer index, final Type type) {
            this.index = index;
            this.type = type;
        }

        @Pure
        public Integer getIndex() {
            return this.index;
        }

        public void setIndex(final Integer index) {
            this.index = index;
        }

        @Pure
        public Type getType() {
            return this.type;
        }

        public void setType(final Type type) {
            this.type = type;
        }
    }

    private GeneratorAdapter ga;

    private ClassEntity classEntity;

    /**
     * Dotted name of the class being built, made of package plus class name; it is converted to
     * slash form at each use.
     */
    private String internalName;

    /**
     * Locals by name. Storing under a name already in use allocates a new slot and replaces the
     * entry, so load then reads the newer slot.
     */
    private final ConcurrentHashMap<String, CreateMethod.Variable> localVariable = new ConcurrentHashMap<String, CreateMethod.Variable>();

    public CreateMethod(ClassEntity classEntity, GeneratorAdapter ga) {
        this.ga = ga;
        this.classEntity = classEntity;
        final String packageName = classEntity.getPackageName();
        final String className = classEntity.getClassName();
        // Joins with a dot; for example, package a.b and class C give a.b.C.
        this.internalName = IterableExtensions.join(Collections.unmodifiableList(CollectionLiterals.<String>newArrayList(packageName, className)), ".");
    }

    public CreateMethod invokeVirtual(final MethodEntity method) {
        String internalName = this.internalName.replace(".", "/");
        // A non-empty internal name on the entity wins; otherwise the call targets the class being
        // built.
        if (!StringExtensions.isNullOrEmpty(method.getInternalName())) {
            internalName = method.getInternalName().replace(".", "/");
        }
        // In Method.getMethod, a true second argument resolves unqualified class names in the
        // declaration to the default package, and false resolves them to java.lang.
        this.ga.invokeVirtual(Type.getObjectType(internalName), Method.getMethod(method.getDefineMethod(), method.isDefaultPackage()));
        return this;
    }

    public CreateMethod invokeInterface(final MethodEntity method) {
        // Unlike invokeVirtual there is no fallback to the class being built, so the entity must
        // name its owner.
        this.ga.invokeInterface(Type.getObjectType(method.getInternalName().replace(".", "/")), Method.getMethod(method.getDefineMethod(), method.isDefaultPackage()));
        return this;
    }

    public CreateMethod invokeStatic(final MethodEntity method) {
        this.ga.invokeStatic(Type.getObjectType(method.getInternalName().replace(".", "/")), Method.getMethod(method.getDefineMethod(), method.isDefaultPackage()));
        return this;
    }

    public CreateMethod invokeSpecial(final MethodEntity method) {
        // Emits invokespecial on the named owner. The object and arguments must already be on the
        // stack, usually after NEW and dup.
        this.ga.invokeConstructor(Type.getObjectType(method.getInternalName().replace(".", "/")), Method.getMethod(method.getDefineMethod(), method.isDefaultPackage()));
        return this;
    }

    public CreateMethod getStatic(final String internalName, final String name, final String type) {
        // type is a field descriptor such as Ljava/io/PrintStream;, while the owner may be given
        // with dots.
        this.ga.getStatic(Type.getObjectType(internalName.replace(".", "/")), name, Type.getType(type));
        return this;
    }

    public CreateMethod getField(final FieldEntity field) {
        // Loads this first, so only instance fields of the class being built can be read; the
        // field value replaces this on the stack.
        this.ga.loadThis();
        this.ga.getField(Type.getObjectType(this.internalName.replace(".", "/")), field.getName(), Type.getType(field.getDescriptor()));
        return this;
    }

    public CreateMethod setField(final FieldEntity field, final CreateMethod.Instruct instruct) {
        // Order matters: putfield expects the object below the value, so this is pushed before the
        // instruct writes the value.
        this.ga.loadThis();
        if (instruct != null) {
            instruct.coding(this);
        }
        this.ga.putField(Type.getObjectType(this.internalName.replace(".", "/")), field.getName(), Type.getType(field.getDescriptor()));
        return this;
    }

    public CreateMethod store(final String name, final Class<?> zlass) {
        final Type type = Type.getType(zlass);
        // newLocal reserves a fresh slot sized for the type (two for long and double), and
        // storeLocal pops the top of the stack into it.
        final int index = this.ga.newLocal(type);
        this.ga.storeLocal(index, type);
        final CreateMethod.Variable variable = new CreateMethod.Variable(index, type);
        this.localVariable.put(name, variable);
        return this;
    }

    public CreateMethod load(final String name) {
        // An unknown name emits nothing and leaves the stack unchanged.
        if (this.localVariable.containsKey(name)) {
            final CreateMethod.Variable local = this.localVariable.get(name);
            this.ga.loadLocal(local.index, local.type);
        }
        return this;
    }

    public CreateMethod This() {
        this.ga.loadThis();
        return this;
    }

    public CreateMethod pop() {
        this.ga.pop();
        return this;
    }

    /**
     * These overloads back ldc. short and char go through GeneratorAdapter's int push, which picks
     * the shortest instruction for the value.
     */
    protected CreateMethod _ldc(final Type type) {
        this.ga.push(type);
        return this;
    }

    protected CreateMethod _ldc(final String value) {
        this.ga.push(value);
        return this;
    }

    protected CreateMethod _ldc(final int value) {
        this.ga.push(value);
        return this;
    }

    protected CreateMethod _ldc(final long value) {
        this.ga.push(value);
        return this;
    }

    protected CreateMethod _ldc(final short value) {
        this.ga.push(value);
        return this;
    }

    protected CreateMethod _ldc(final double value) {
        this.ga.push(value);
        return this;
    }

    protected CreateMethod _ldc(final float value) {
        this.ga.push(value);
        return this;
    }

    protected CreateMethod _ldc(final boolean value) {
        this.ga.push(value);
        return this;
    }

    protected CreateMethod _ldc(final char value) {
        this.ga.push(value);
        return this;
    }

    public CreateMethod NEW(final Class<?> zlass) {
        // Only allocates the object. A constructor call through invokeSpecial is still needed,
        // normally after dup so that a reference remains on the stack.
        this.ga.newInstance(Type.getType(zlass));
        return this;
    }

    public CreateMethod dup() {
        this.ga.dup();
        return this;
    }

    public CreateMethod returnValue() {
        this.ga.returnValue();
        return this;
    }

    public CreateMethod endMethod() {
        this.ga.endMethod();
        return this;
    }

    public CreateMethod checkCast(final Class<?> type) {
        this.ga.checkCast(Type.getType(type));
        return this;
    }

    /**
     * Passes defaultPackage as true, so any object type in the declaration must be fully
     * qualified; the unboxing calls below use only primitives.
     */
    public CreateMethod invokeVirtual(final Class<?> zlass, final String method) {
        return invokeVirtual(zlass.getName(), method);
    }

    public CreateMethod invokeVirtual(final String internalName, final String method) {
        return invokeVirtual(internalName, method, true);
    }

    public CreateMethod invokeVirtual(final String internalName, final String method, final boolean defaultPackage) {
        this.ga.invokeVirtual(Type.getObjectType(internalName.replace(".", "/")), Method.getMethod(method, defaultPackage));
        return this;
    }

    /**
     * Converts the Object on top of the stack to m's return type. A primitive is cast to its
     * wrapper and unboxed; for example, int yields checkcast Integer followed by intValue(). Any
     * other non-void type is only cast, and void emits nothing.
     */
    public CreateMethod buildReturnValue(final java.lang.reflect.Method m) {
        final Class<?> returnType = m.getReturnType();
        boolean matched = false;
        // The matched flag makes the checks act as one chain, so only the first matching case
        // emits code.
        if (Objects.equal(returnType, int.class)) {
            matched = true;
            checkCast(Integer.class);
            invokeVirtual(Integer.class, "int intValue()");
        }
        if (!matched && Objects.equal(returnType, long.class)) {
            matched = true;
            checkCast(Long.class);
            invokeVirtual(Long.class, "long longValue()");
        }
        if (!matched && Objects.equal(returnType, double.class)) {
            matched = true;
            checkCast(Double.class);
            invokeVirtual(Double.class, "double doubleValue()");
        }
        if (!matched && Objects.equal(returnType, float.class)) {
            matched = true;
            checkCast(Float.class);
            invokeVirtual(Float.class, "float floatValue()");
        }
        if (!matched && Objects.equal(returnType, boolean.class)) {
            matched = true;
            checkCast(Boolean.class);
            invokeVirtual(Boolean.class, "boolean booleanValue()");
        }
        if (!matched && Objects.equal(returnType, short.class)) {
            matched = true;
            checkCast(Short.class);
            invokeVirtual(Short.class, "short shortValue()");
        }
        if (!matched && Objects.equal(returnType, char.class)) {
            matched = true;
            checkCast(Character.class);
            invokeVirtual(Character.class, "char charValue()");
        }
        if (!matched && Objects.equal(returnType, byte.class)) {
            matched = true;
            checkCast(Byte.class);
            invokeVirtual(Byte.class, "byte byteValue()");
        }
        if (!matched && Objects.equal(returnType, void.class)) {
            matched = true;
        }
        if (!matched) {
            checkCast(m.getReturnType());
        }
        return this;
    }

    /**
     * Expects an Object array on the stack, for example from newArray, and fills slot i with
     * argument i of the method ga is generating, boxing primitives; the array stays on the stack.
     * Types come from the given method, so it must match ga's own signature. For (int, String),
     * index 0 emits dup, push 0, load arg 0, Integer.valueOf, aastore, and index 1 stores the
     * String directly.
     */
    public CreateMethod buildArguments(final Method method) {
        if (method.getArgumentTypes().length > 0) {
            for (int index = 0; index < method.getArgumentTypes().length; index++) {
                {
                    // dup keeps the array reference on the stack after aastore consumes one copy.
                    this.ga.dup();
                    this.ga.push(index);
                    final String descriptor = method.getArgumentTypes()[index].getDescriptor();
                    if (descriptor != null) {
                        switch (descriptor) {
                            case "I": {
                                // loadArg maps the argument index to its local slot, accounting
                                // for this and for two-slot long and double arguments.
                                this.ga.loadArg(index);
                                invokeStatic(Integer.class, "Integer valueOf(int)");
                            }
                            break;
                            case "J": {
                                this.ga.loadArg(index);
                                invokeStatic(Long.class, "Long valueOf(long)");
                            }
                            break;
                            case "D": {
                                this.ga.loadArg(index);
                                invokeStatic(Double.class, "Double valueOf(double)");
                            }
                            break;
                            case "Z": {
                                this.ga.loadArg(index);
                                invokeStatic(Boolean.class, "Boolean valueOf(boolean)");
                            }
                            break;
                            case "C": {
                                this.ga.loadArg(index);
                                invokeStatic(Character.class, "Character valueOf(char)");
                            }
                            break;
                            case "S": {
                                this.ga.loadArg(index);
                                invokeStatic(Short.class, "Short valueOf(short)");
                            }
                            break;
                            case "F": {
                                this.ga.loadArg(index);
                                invokeStatic(Float.class, "Float valueOf(float)");
                            }
                            break;
                            case "B": {
                                this.ga.loadArg(index);
                                invokeStatic(Byte.class, "Byte valueOf(byte)");
                            }
                            break;
                            // Reference and array arguments are already objects and are stored
                            // without boxing.
                            default: {
                                this.ga.loadArg(index);
                            }
                            break;
                        }
                    } else {
                        this.ga.loadArg(index);
                    }
                    this.ga.visitInsn(Opcodes.AASTORE);
                }
            }
        } else {
            // With no arguments, null is pushed and no array slot is filled.
            this.ga.visitInsn(Opcodes.ACONST_NULL);
        }
        return this;
    }

    public CreateMethod invokeStatic(final Class<?> type, final String method) {
        // Passes false, so unqualified names such as Integer in the declaration resolve to
        // java.lang.
        return invokeStatic(type.getName(), method, false);
    }

    public CreateMethod invokeStatic(final String internalName, final String method, final boolean defaultPackage) {
        this.ga.invokeStatic(Type.getObjectType(internalName.replace(".", "/")), Method.getMethod(method, defaultPackage));
        return this;
    }

    public CreateMethod ldc(final Object value) {
        // Dispatches a boxed constant to the matching push. Any type not listed here, including
        // null, ends in IllegalArgumentException.
        if (value instanceof Double) {
            // Each cast unboxes and selects the primitive overload; for example, Integer 5 reaches
            // _ldc(int) and pushes iconst_5.
            return _ldc((Double) value);
        }
        if (value instanceof Float) {
            return _ldc((Float) value);
        }
        if (value instanceof Integer) {
            return _ldc((Integer) value);
        }
        if (value instanceof Long) {
            return _ldc((Long) value);
        }
        if (value instanceof Short) {
            return _ldc((Short) value);
        }
        if (value instanceof Boolean) {
            return _ldc((Boolean) value);
        }
        if (value instanceof Character) {
            return _ldc((Character) value);
        }
        if (value instanceof String) {
            return _ldc((String) value);
        }
        if (value instanceof Type) {
            return _ldc((Type) value);
        }
        throw new IllegalArgumentException(("Unhandled parameter types: " + Arrays.<Object>asList(value).toString()));
    }

    @Pure
    public GeneratorAdapter getGa() {
        return this.ga;
    }

    public void setGa(final GeneratorAdapter ga) {
        this.ga = ga;
    }

    @Pure
    public ClassEntity getClassEntity() {
        return this.classEntity;
    }

    public void setClassEntity(final ClassEntity classEntity) {
        this.classEntity = classEntity;
    }

    @Pure
    public String getInternalName() {
        return this.internalName;
    }

    public void setInternalName(final String internalName) {
        this.internalName = internalName;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect later load calls.
     */
    @Pure
    public ConcurrentHashMap<String, CreateMethod.Variable> getLocalVariable() {
        return this.localVariable;
    }
}
