// Stand-in for the platform's report list model: the rows of the last report query.
package kd.bos.mvc.report;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ReportListModel {
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    /** Host: the rows of the last query. */
    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public DynamicObjectCollection getRowData(int start, int count) {
        int from = Math.min(start, rows.size());
        int to = (int) Math.min((long) start + count, rows.size());
        return new DynamicObjectCollection(rows.getDynamicObjectType(), new ArrayList<>(rows.subList(from, to)));
    }
}
