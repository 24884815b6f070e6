// Stand-in for the platform's combo property: stored values and their captions.
package kd.bos.entity.property;

import java.util.Map;

public class ComboProp extends FieldProp {

    private final Map<String, String> items;

    public ComboProp(String name, Map<String, String> items, String caption) {
        super(name, String.class, caption);
        this.items = items;
    }

    /** Stored value -> caption, in declaration order. */
    public Map<String, String> getItems() {
        return items;
    }

    /** The caption of the item with this stored value. */
    public String getItemByName(String value) {
        return items.get(value);
    }
}
