// Stand-in for the platform's per-cell list formatting event: column (source), row, display value, no-link keys.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private final DynamicObject rowData;
    private final Set<String> noLinkKey;
    private Object formatValue;

    public PackageDataEvent(Object column, DynamicObject rowData, Object formatValue, Set<String> noLinkKey) {
        super(column);
        this.rowData = rowData;
        this.formatValue = formatValue;
        this.noLinkKey = noLinkKey == null ? new LinkedHashSet<>() : noLinkKey;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    public Set<String> getNoLinkKey() {
        return noLinkKey;
    }
}
