// Stand-in for the platform's form data model: field values of one data entity; changes raise propertyChanged.
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.IDataModel;

public class FormDataModel implements IDataModel {
    private final FormView view;
    private final DynamicObject dataEntity;

    public FormDataModel(FormView view, DynamicObject dataEntity) {
        this.view = view;
        this.dataEntity = dataEntity;
    }

    @Override
    public Object getValue(String field) {
        return dataEntity.get(field);
    }

    /** Sets the value (multi references from ids, objects or rows); raises propertyChanged when it changed. */
    @Override
    public void setValue(String field, Object value) {
        Object before = dataEntity.get(field);
        String oldKey = key(before);
        Object oldValue = before;
        if (before instanceof MulBasedataDynamicObjectCollection) {
            MulBasedataDynamicObjectCollection c = (MulBasedataDynamicObjectCollection) before;
            oldValue = new DynamicObjectCollection(c.getDynamicObjectType(), new ArrayList<>(c));
            List<Object> refs = new ArrayList<>();
            for (Object o : items(value)) {
                refs.add(o instanceof DynamicObject ? ref((DynamicObject) o) : o);
            }
            c.clear();
            for (Object r : refs) {
                if (r != null) {
                    c.addRef(r);
                }
            }
        } else {
            dataEntity.set(field, value);
        }
        Object now = dataEntity.get(field);
        if (!Objects.equals(oldKey, key(now))) {
            view.firePropertyChanged(field, oldValue, now);
        }
    }

    private static Collection<?> items(Object v) {
        if (v == null) {
            return Collections.emptyList();
        }
        if (v instanceof Object[]) {
            return Arrays.asList((Object[]) v);
        }
        return v instanceof Collection ? (Collection<?>) v : Collections.singletonList(v);
    }

    private static Object ref(DynamicObject row) {
        return row.getDynamicObjectType().getProperties().containsKey("fbasedataid") ? row.getDynamicObject("fbasedataid") : row;
    }

    /** A comparable text of a value: references by id, collections by their references, numbers by value. */
    private static String key(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObjectCollection) {
            List<String> keys = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                Object r = ref(row);
                keys.add(r == row ? String.valueOf(row.getPkValue()) : key(r));
            }
            return keys.toString();
        }
        if (v instanceof DynamicObject) {
            return "ref:" + ((DynamicObject) v).getPkValue();
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        if (v instanceof Date) {
            return "date:" + ((Date) v).getTime();
        }
        return v.toString();
    }

    @Override
    public IDataEntityProperty getProperty(String field) {
        IDataEntityProperty p = dataEntity.getDynamicObjectType().getProperty(field);
        return p != null ? p : new DynamicSimpleProperty(field, Object.class, null);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
