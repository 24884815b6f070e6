// Stand-in for the platform's delete service: removes matching rows from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    /** Deletes the rows of entity matching every filter; returns how many. */
    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject obj : Store.select(entity, filters, null)) {
            if (Store.remove(Store.tableOf(entity), obj.getPkValue())) {
                count++;
            }
        }
        return count;
    }
}
