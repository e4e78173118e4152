/*
 * Holds the access flags, internal name, method definition text and a default-package flag for one
 * method, with getters, setters and a toString that lists all four fields. The constructors only
 * copy the values they are given, and nothing here parses or validates the strings.
 */
package cool.taomu.asm.entity;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;
import org.objectweb.asm.Opcodes;

/**
 * Mutable holder for a method definition; access starts as ACC_PUBLIC and is a bit mask, so
 * combine flags with OR rather than replacing it.
 */
@Accessors
@ToString
public class MethodEntity {
    private int access = Opcodes.ACC_PUBLIC;
    private String internalName;
    private String defineMethod;
    private boolean defaultPackage = false;

    /**
     * Sets every field except access, which keeps its initial value.
     */
    public MethodEntity(String internalName, String defineMethod, boolean defaultPackage) {
        this.defaultPackage = defaultPackage;
        this.defineMethod = defineMethod;
        this.internalName = internalName;
    }

    /**
     * defaultPackage keeps its false initial value here.
     */
    public MethodEntity(String internalName, String defineMethod) {
        this.defineMethod = defineMethod;
        this.internalName = internalName;
    }

    /**
     * Leaves internalName null, so a caller that needs it must call setInternalName afterwards.
     */
    public MethodEntity(String defineMethod, boolean defaultPackage) {
        this.defaultPackage = defaultPackage;
        this.defineMethod = defineMethod;
    }

    /**
     * Delegates with defaultPackage false, so internalName is also left null.
     */
    public MethodEntity(String defineMethod) {
        this(defineMethod, false);
    }

    @Pure
    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    @Pure
    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    @Pure
    public String getDefineMethod() {
        return defineMethod;
    }

    public void setDefineMethod(String defineMethod) {
        this.defineMethod = defineMethod;
    }

    @Pure
    public boolean isDefaultPackage() {
        return defaultPackage;
    }

    public void setDefaultPackage(boolean defaultPackage) {
        this.defaultPackage = defaultPackage;
    }

    @Override
    @Pure
    public String toString() {
        // Each add call appends one field name and value, in the order the calls are made.
        ToStringBuilder b = new ToStringBuilder(this);
        b.add("access", access);
        b.add("internalName", internalName);
        b.add("defineMethod", defineMethod);
        b.add("defaultPackage", defaultPackage);
        return b.toString();
    }
}
