// Stand-in for the platform's field edit: a control bound to one model field (key "field" in metadata, default its key).
package kd.bos.form.field;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;
import kd.bos.host.FormMeta;

public class FieldEdit extends Control {
    private boolean mustInput;

    public String getFieldKey() {
        String field = FormMeta.str(meta.get("field"));
        return field == null ? key : field;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public IDataEntityProperty getProperty() {
        return view.getModel().getProperty(getFieldKey());
    }

    /** Display form: references as {id, text}, multi references as a list of those, dates as yyyy-MM-dd. */
    public Object getBindingValue(BindingContext context) {
        Object v = ((DynamicObject) context.getDataEntity()).get(getFieldKey());
        if (v instanceof DynamicObjectCollection) {
            List<Object[]> list = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                DynamicObject ref = row.getDynamicObjectType().getProperties().containsKey("fbasedataid")
                        ? row.getDynamicObject("fbasedataid") : row;
                if (ref != null) {
                    list.add(pair(ref));
                }
            }
            return list;
        }
        if (v instanceof DynamicObject) {
            return pair((DynamicObject) v);
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        return v;
    }

    private static Object[] pair(DynamicObject ref) {
        Object text = null;
        for (String p : new String[]{"name", "number"}) {
            if (text == null && ref.getDynamicObjectType().getProperties().containsKey(p)) {
                text = ref.get(p);
            }
        }
        return new Object[]{ref.getPkValue(), text == null ? String.valueOf(ref.getPkValue()) : String.valueOf(text)};
    }
}
