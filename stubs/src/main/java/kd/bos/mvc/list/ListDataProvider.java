// Stand-in for the platform's list data provider: loads one page of list rows for the current query.
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListDataProvider {
    private String entityId;
    private String selector;
    private QFilter[] filters = new QFilter[0];
    private String orderBy;

    /** Host: the query the list runs (entity, selected fields, filters, order). */
    public void setQueryContext(String entityId, String selector, QFilter[] filters, String orderBy) {
        this.entityId = entityId;
        this.selector = selector;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection all = QueryServiceHelper.query(entityId, selector, filters, orderBy);
        if (all.size() > (long) start + limit) {
            all.subList(start + limit, all.size()).clear();
        }
        all.subList(0, Math.min(start, all.size())).clear();
        return all;
    }
}
