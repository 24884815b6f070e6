// Stand-in for the platform's job progress form: runs the job in process, then fires its close callback.
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.host.Host;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.JobRunner;

public class JobForm {

    private static final Map<String, JobFormInfo> DISPATCHED = new LinkedHashMap<>();

    /** Runs the job; when it ends, the close callback gets {"taskinfo": TaskInfo JSON}, as when the progress form closes. */
    public static void dispatch(JobFormInfo info, IFormView view) {
        TaskInfo task = JobRunner.run(info.getJobInfo());
        synchronized (DISPATCHED) {
            DISPATCHED.put(task.getId(), info);
        }
        if (info.getCloseCallBack() != null) {
            Map<String, Object> returnData = new HashMap<>();
            returnData.put("taskinfo", SerializationUtils.toJsonString(task));
            Host.fireClosedCallBack(info.getCloseCallBack(), view, returnData);
        }
    }

    /** Jobs started through this form: task id -> job form info, in start order. */
    public static Map<String, JobFormInfo> getDispatched() {
        synchronized (DISPATCHED) {
            return new LinkedHashMap<>(DISPATCHED);
        }
    }
}
