// Stand-in for the platform's boolean property.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    public BooleanProp(String name, String caption) {
        super(name, Boolean.class, caption);
    }
}
