/*
 * Mutable holder for a list of BindersEntity groups; Lombok's AllArgsConstructor generates a
 * constructor that takes that list.
 */
package cool.taomu.guice.entity;

import java.util.List;

import lombok.AllArgsConstructor;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

@AllArgsConstructor
@Accessors
public class BoxEntity {

    private List<BindersEntity> values;

    @Pure
    public List<BindersEntity> getValues() {
        return values;
    }

    public void setValues(List<BindersEntity> values) {
        this.values = values;
    }

}
