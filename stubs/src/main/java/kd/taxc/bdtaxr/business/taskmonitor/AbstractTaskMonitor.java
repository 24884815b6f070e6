// Replacement for the tax base module's task monitor: a schedulable task that records a main task and runs its sub-tasks.
package kd.taxc.bdtaxr.business.taskmonitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.task.AbstractSingleTask;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * execute: gives the task an id (the scheduler's task id when there is one), calls buildTaskParams, records the main
 * task in tctb_task_monitor and each sub-task in tctb_task_monitor_detail (parentid = task id, businessparams as JSON),
 * then runs each sub-task class by name and reports progress.
 */
public abstract class AbstractTaskMonitor extends AbstractTask {

    public static final String MAIN_ENTITY = "tctb_task_monitor";
    public static final String DETAIL_ENTITY = "tctb_task_monitor_detail";
    private static final Log LOG = LogFactory.getLog(AbstractTaskMonitor.class);

    protected String taskId;

    public abstract Map<String, Object> buildTaskParams(RequestContext ctx, Map<String, Object> jobParams);

    public abstract String buildNotification();

    @Override
    @SuppressWarnings("unchecked")
    public void execute(RequestContext ctx, Map<String, Object> params) throws KDException {
        String schedulerId = getTaskInfo() == null ? null : getTaskInfo().getId();
        taskId = schedulerId != null ? schedulerId : UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> main = buildTaskParams(ctx, params == null ? new HashMap<String, Object>() : params);
        List<Map<String, Object>> subTasks = main == null || main.get("subTasks") == null
                ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) main.get("subTasks");
        Date now = new Date();
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(MAIN_ENTITY);
        record.set("taskid", taskId);
        copy(main, record);
        record.set("subtaskcount", subTasks.size());
        record.set("status", "running");
        record.set("createtime", now);
        SaveServiceHelper.save(new DynamicObject[]{record});

        List<DynamicObject> details = new ArrayList<>();
        for (Map<String, Object> sub : subTasks) {
            DynamicObject detail = BusinessDataServiceHelper.newDynamicObject(DETAIL_ENTITY);
            detail.set("parentid", taskId);
            copy(sub, detail);
            Object org = sub.get("taxorg") != null ? sub.get("taxorg") : sub.get("orgs");
            detail.set("taxorg", org == null ? null : String.valueOf(org));
            detail.set("skssqq", text(sub.get("skssqq")));
            detail.set("skssqz", text(sub.get("skssqz")));
            detail.set("querydate", text(sub.get("queryDate")));
            detail.set("status", "wait");
            detail.set("createtime", now);
            details.add(detail);
        }
        if (!details.isEmpty()) {
            SaveServiceHelper.save(details.toArray(new DynamicObject[0]));
        }

        int done = 0;
        int failed = 0;
        for (int i = 0; i < subTasks.size(); i++) {
            DynamicObject detail = details.get(i);
            String className = (String) subTasks.get(i).get("taskClassName");
            Map<String, Object> business = (Map<String, Object>) subTasks.get(i).get("businessParams");
            try {
                AbstractSingleTask task = (AbstractSingleTask) Class.forName(className).newInstance();
                task.run(detail, business == null ? new HashMap<String, Object>() : business);
            } catch (Exception | LinkageError e) {
                LOG.error("sub-task " + className + " failed", e);
                detail.set("status", "fail");
                detail.set("message", String.valueOf(e));
                SaveServiceHelper.save(new DynamicObject[]{detail});
                failed++;
            }
            done++;
            feedbackProgress(done * 100 / subTasks.size(), buildNotification() + done + "/" + subTasks.size(), null);
        }
        record.set("status", failed == 0 ? "success" : "fail");
        record.set("endtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{record});
        Map<String, Object> custom = new HashMap<>();
        custom.put("taskId", taskId);
        custom.put("total", subTasks.size());
        custom.put("failed", failed);
        feedbackProgress(100, buildNotification() + done + "/" + subTasks.size(), custom);
    }

    private static String text(Object value) {
        return value instanceof Date ? DateUtils.format((Date) value) : value == null ? null : String.valueOf(value);
    }

    private static void copy(Map<String, Object> task, DynamicObject row) {
        if (task == null) {
            return;
        }
        row.set("operater", task.get("operater") == null ? null : String.valueOf(task.get("operater")));
        row.set("taskclassname", task.get("taskClassName"));
        row.set("appid", task.get("appid"));
        row.set("taskdefineid", task.get("taskdefineId"));
        row.set("taskname", task.get("taskName"));
        row.set("executetype", task.get("executeType"));
        Object business = task.get("businessParams");
        row.set("businessparams", business == null ? null : SerializationUtils.toJsonString(business));
    }
}
