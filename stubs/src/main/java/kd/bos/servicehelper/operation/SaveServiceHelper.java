// Stand-in for the platform's save service: writes objects (with entries) into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

/**
 * An object with an empty pk (null or 0) is inserted with a new id; otherwise its values are merged into
 * the stored row (fields it does not hold are kept; an entry it holds replaces the stored entry rows).
 */
public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            Store.save(obj);
        }
        return objects;
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }

    public static void update(DynamicObject object) {
        Store.save(object);
    }
}
