package cool.taomu.asm.entity;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

/**
 * Mutable holder for the header of a generated class; superclass and interfaces are internal
 * names (slashes), and superclass starts as java/lang/Object.
 */
@Accessors
public class ClassEntity {
    private String packageName;
    private String className;
    private String superclass = "java/lang/Object";
    /**
     * Stays null until setInterfaces is called.
     */
    private String[] interfaces;

    public ClassEntity(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * The internal name of the class, e.g. com/example/Point.
     */
    @Pure
    public String getFullName() {
        // Dots in the package become slashes: package cool.taomu.gen and class Point give
        // cool/taomu/gen/Point. A null package throws NullPointerException.
        return packageName.replace(".", "/") + "/" + className;
    }

    @Pure
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Pure
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Pure
    public String getSuperclass() {
        return superclass;
    }

    public void setSuperclass(String superclass) {
        this.superclass = superclass;
    }

    @Pure
    public String[] getInterfaces() {
        // Returns the stored array itself, so changing its elements changes this entity.
        return interfaces;
    }

    public void setInterfaces(String[] interfaces) {
        this.interfaces = interfaces;
    }
}
