// Stand-in for the platform's entity metadata: the dynamic type of an entity, built from its metadata file.
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.Meta;
import kd.bos.host.Store;

public class MainEntityType extends DynamicObjectType {

    private final String alias;

    public MainEntityType(String name) {
        super(name);
        alias = Store.tableOf(name);
        addProperty(new DynamicSimpleProperty("id", Long.class, null));
        Map<String, Object> meta = Meta.get(name);
        if (meta != null) {
            addFields(this, meta.get("fields"));
        }
    }

    @SuppressWarnings("unchecked")
    private static void addFields(DynamicObjectType type, Object fields) {
        if (!(fields instanceof Map)) {
            return;
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) fields).entrySet()) {
            Map<String, Object> spec = (Map<String, Object>) e.getValue();
            String name = e.getKey();
            String kind = String.valueOf(spec.get("type"));
            String caption = (String) spec.get("caption");
            String entity = (String) spec.get("entity");
            switch (kind) {
                case "basedata":
                    type.addProperty(new BasedataProp(name, entity, caption));
                    break;
                case "mulbasedata":
                    type.addProperty(new MulBasedataProp(name, entity, caption));
                    break;
                case "combo":
                    Map<String, String> items = new LinkedHashMap<>();
                    Object given = spec.get("items");
                    if (given instanceof Map) {
                        for (Map.Entry<String, Object> item : ((Map<String, Object>) given).entrySet()) {
                            items.put(item.getKey(), String.valueOf(item.getValue()));
                        }
                    }
                    type.addProperty(new ComboProp(name, items, caption));
                    break;
                case "date":
                    type.addProperty(new DateProp(name, caption));
                    break;
                case "datetime":
                    type.addProperty(new DateTimeProp(name, caption));
                    break;
                case "boolean":
                    type.addProperty(new BooleanProp(name, caption));
                    break;
                case "decimal":
                    type.addProperty(new FieldProp(name, BigDecimal.class, caption));
                    break;
                case "entry":
                    DynamicObjectType itemType = new DynamicObjectType(name);
                    itemType.addProperty(new DynamicSimpleProperty("id", Long.class, null));
                    itemType.addProperty(new DynamicSimpleProperty("seq", Integer.class, null));
                    addFields(itemType, spec.get("fields"));
                    type.addProperty(new EntryProp(name, itemType));
                    break;
                default:
                    type.addProperty(new FieldProp(name, "text".equals(kind) ? String.class : Object.class, caption));
            }
        }
    }
}
