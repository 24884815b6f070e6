// Stand-in for the platform's schedulable task: execute plus progress / custom data feedback.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {

    private TaskInfo taskInfo = new TaskInfo();

    public abstract void execute(RequestContext ctx, Map<String, Object> params) throws KDException;

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public void feedbackProgress(int percent, String text, Map<String, Object> customData) {
        taskInfo.setProgress(percent);
        taskInfo.setDesc(text);
        if (customData != null) {
            feedbackCustomdata(customData);
        }
    }

    public void feedbackCustomdata(Map<String, Object> data) {
        taskInfo.setData(SerializationUtils.toJsonString(data));
    }
}
