package kd.taxc.tam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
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

    /** Opens the list page of the entity as a user does, with the app id (may be null) and custom params name/value pairs. */
    public static ListView openList(String entity, String appId, Object... params) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(entity);
        p.setAppId(appId);
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return (ListView) Host.open(p);
    }

    /** The shown (formatted) values of one column of the list "billlistap", row by row. */
    public static List<Object> column(FormView view, String col) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : view.getListRows("billlistap")) {
            values.add(row.get(col));
        }
        return values;
    }

    /** The sub-task rows of the one task monitor run of that name, checked: run succeeded, each sub-task's engine ran. */
    public static DynamicObjectCollection subTasks(String taskName) {
        DynamicObjectCollection tasks = QueryServiceHelper.query("tctb_task_monitor", "taskid,subtaskcount,status",
                new QFilter[]{new QFilter("taskname", "=", taskName)});
        Assert.assertEquals(1, tasks.size());
        Assert.assertEquals("success", tasks.get(0).getString("status"));
        DynamicObjectCollection subs = QueryServiceHelper.query("tctb_task_monitor_detail",
                "parentid,taskname,executor,taxorg,skssqq,querydate,businessparams",
                new QFilter[]{new QFilter("parentid", "=", tasks.get(0).getString("taskid"))});
        Assert.assertEquals(tasks.get(0).getInt("subtaskcount"), subs.size());
        for (DynamicObject sub : subs) {
            Assert.assertEquals(sub.getString("taskname"), sub.getString("executor"));
        }
        return subs;
    }
}
