// Stand-in for the platform's multi-reference property: rows of fbasedataid references to one entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MulBasedataProp extends FieldProp {

    private final String baseEntityId;
    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String baseEntityId, String caption) {
        super(name, MulBasedataDynamicObjectCollection.class, caption);
        this.baseEntityId = baseEntityId;
        itemType = new DynamicObjectType(name);
        itemType.addProperty(new DynamicSimpleProperty("id", Long.class, null));
        itemType.addProperty(new BasedataProp("fbasedataid", baseEntityId, caption));
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
