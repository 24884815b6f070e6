// Stand-in for the platform's multi-reference value: rows holding fbasedataid (object) and fbasedataid_id.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    public MulBasedataDynamicObjectCollection(DynamicObjectType itemType) {
        super(itemType);
    }

    /** Appends a row referencing the given id or object. */
    public DynamicObject addRef(Object idOrObject) {
        DynamicObject row = addNew();
        row.set("fbasedataid", idOrObject);
        return row;
    }
}
