package kd.taxc.tam;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.mq.MQFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Sample data for the tests, written through the platform's own save API. */
public final class TestData {

    private TestData() {
    }

    /** Empties the store, the open views and the recorded messages. */
    public static void reset() {
        Store.reset();
        Host.reset();
        MQFactory.get().clearMessages();
    }

    /** Saves one row of the entity from name/value pairs and returns it. */
    public static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
