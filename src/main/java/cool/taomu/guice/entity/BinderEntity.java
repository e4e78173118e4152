/*
 * Mutable runtime copy of one Binder annotation's values, with getters and setters.
 */
package cool.taomu.guice.entity;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

@Accessors
public class BinderEntity {
    /**
     * Starts as Object.class, the same value the annotation uses as its default.
     */
    private Class<?> bind = Object.class;
    /**
     * Starts null, unlike the annotation, whose default is an empty string.
     */
    private String named;
    /**
     * Starts null, unlike the annotation, whose default is Void.class.
     */
    private Class<?> to;
    private boolean provider = false;
    /**
     * guice的特性，不添加scope则总是创建新的
     */
    private Scope in = Scope.None;

    @Pure
    public Class<?> getBind() {
        return bind;
    }

    public void setBind(Class<?> bind) {
        this.bind = bind;
    }

    @Pure
    public String getNamed() {
        return named;
    }

    public void setNamed(String named) {
        this.named = named;
    }

    @Pure
    public Class<?> getTo() {
        return to;
    }

    public void setTo(Class<?> to) {
        this.to = to;
    }

    @Pure
    public boolean isProvider() {
        return provider;
    }

    public void setProvider(boolean provider) {
        this.provider = provider;
    }

    @Pure
    public Scope getIn() {
        return in;
    }

    public void setIn(Scope in) {
        this.in = in;
    }
}
