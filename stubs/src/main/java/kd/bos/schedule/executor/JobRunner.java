// Stand-in for the platform's job executor: runs a task class in process and keeps task states by id.
package kd.bos.schedule.executor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;

public class JobRunner {

    private static final Log LOG = LogFactory.getLog(JobRunner.class);
    private static final Map<String, TaskInfo> TASKS = new LinkedHashMap<>();

    /** Runs the job's task with its params copied through JSON and returns the finished task's state. */
    @SuppressWarnings("unchecked")
    public static TaskInfo run(JobInfo job) {
        TaskInfo info = new TaskInfo();
        info.setId(UUID.randomUUID().toString());
        info.setJobId(job.getId());
        info.setStatus("RUNNING");
        synchronized (TASKS) {
            TASKS.put(info.getId(), info);
        }
        try {
            Map<String, Object> params = job.getParams() == null ? new LinkedHashMap<String, Object>()
                    : SerializationUtils.fromJsonString(SerializationUtils.toJsonString(job.getParams()), Map.class);
            AbstractTask task = (AbstractTask) Class.forName(job.getTaskClassname()).newInstance();
            task.setTaskInfo(info);
            // The task runs here on the calling thread, so run returns only after execute has
            // ended. The platform's scheduler instead hands the job off to run in the background
            // while the caller goes on.
            task.execute(RequestContext.get(), params);
            info.setStatus("COMPLETED");
            info.setProgress(100);
        } catch (Exception | LinkageError e) {
            LOG.error("job " + job.getTaskClassname() + " failed", e);
            info.setStatus("FAILED");
            info.setDesc(String.valueOf(e));
        }
        info.setTaskEnd(true);
        return info;
    }

    public static TaskInfo getTask(String taskId) {
        synchronized (TASKS) {
            return TASKS.get(taskId);
        }
    }
}
