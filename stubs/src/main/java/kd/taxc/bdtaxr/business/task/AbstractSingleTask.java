// Replacement for the tax base module's sub-task engines: the real engines are outside; a stand-in only records the call.
package kd.taxc.bdtaxr.business.task;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public abstract class AbstractSingleTask {

    /** Records on the sub-task's detail row that this engine ran with these params. */
    public void run(DynamicObject detail, Map<String, Object> businessParams) {
        detail.set("status", "success");
        detail.set("executor", getClass().getSimpleName());
        detail.set("executedparams", SerializationUtils.toJsonString(businessParams));
        detail.set("endtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{detail});
    }
}
