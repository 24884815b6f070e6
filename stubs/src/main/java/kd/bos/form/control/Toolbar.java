// Stand-in for the platform's toolbar: items (item key -> operation key) and item click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.ItemClickListener;
import kd.bos.host.FormMeta;

public class Toolbar extends Control {
    private final Map<String, String> items = new LinkedHashMap<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    @Override
    protected void onBind() {
        for (Map.Entry<String, Object> e : FormMeta.map(meta.get("items")).entrySet()) {
            items.put(e.getKey(), FormMeta.str(e.getValue()));
        }
    }

    /** Item key -> operation key (null or empty when the item runs no operation). */
    public Map<String, String> getItems() {
        return items;
    }

    public void addItemClickListener(ItemClickListener listener) {
        if (!itemClickListeners.contains(listener)) {
            itemClickListeners.add(listener);
        }
    }

    public List<ItemClickListener> getItemClickListeners() {
        return itemClickListeners;
    }
}
