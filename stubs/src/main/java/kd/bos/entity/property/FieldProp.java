// Stand-in for the platform's field property: a typed entity field with a caption and a required flag.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty {

    private boolean mustInput;

    public FieldProp(String name, Class<?> propertyType, String caption) {
        super(name, propertyType, null);
        if (caption != null) {
            setDisplayName(new LocaleString(caption));
        }
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
