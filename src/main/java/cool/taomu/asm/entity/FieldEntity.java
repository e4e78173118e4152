package cool.taomu.asm.entity;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;
import org.objectweb.asm.Opcodes;

/**
 * Mutable holder for a field definition; descriptor is a type descriptor such as
 * Ljava/lang/String; and value, the constant value, stays null for none.
 */
@Accessors
public class FieldEntity {
    /**
     * Fields are public unless changed. The value is a set of Opcodes access bits, so combine
     * flags with |.
     */
    private int access = Opcodes.ACC_PUBLIC;
    private String name;
    private String descriptor;
    private Object value;

    /**
     * Access starts public and the constant value starts null.
     */
    public FieldEntity(String name, String descriptor) {
        this.name = name;
        this.descriptor = descriptor;
    }

    @Pure
    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    @Pure
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Pure
    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    @Pure
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
