/*
 * Mutable counterpart of a Binders annotation, filled by TaomuGuiceUitl.toBinders. Every field
 * starts null, and toBinders leaves a field null when the annotation value is an empty string or
 * an empty array. Code that reads this entity must therefore check for null rather than for empty
 * arrays or lists.
 */
package cool.taomu.guice.entity;

import com.google.inject.Module;

import java.util.List;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

@Accessors
public class BindersEntity {

    private String name;

    private String properties;

    private Class<? extends Module>[] installs;

    /**
     * Converted Binder entries, left null when the group declares no Binder annotations.
     */
    private List<BinderEntity> values;

    /**
     * Names of other groups this one depends on, or null when none are given.
     */
    private String[] dependence;

    @Pure
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Pure
    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    @Pure
    public Class<? extends Module>[] getInstalls() {
        return installs;
    }

    public void setInstalls(Class<? extends Module>[] installs) {
        this.installs = installs;
    }

    @Pure
    public List<BinderEntity> getValues() {
        return values;
    }

    public void setValues(List<BinderEntity> values) {
        this.values = values;
    }

    @Pure
    public String[] getDependence() {
        return dependence;
    }

    public void setDependence(String[] dependence) {
        this.dependence = dependence;
    }

}
