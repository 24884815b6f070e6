/*
 * Tests the click handler made by AbstractTaskClick.create for the job that the task centre
 * dispatches when its "wsssjtb" item is clicked. setUp opens tam_task_center on the sample data,
 * clicks the item once and takes the task id and job info from JobForm.getDispatched(); if several
 * jobs were dispatched, the loop keeps the last entry. A finished task is expected to open the
 * monitor detail list filtered to its id. A running task opens its progress form once, or shows a
 * message when no starting view is passed.
 */
package kd.taxc.tam.business.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Example;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.executor.JobRunner;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tam.TestData;

/** The progress entry of a job started by the task centre's data sync. */
public class MyTaskClickTest {

    FormView v;
    String taskId;
    JobFormInfo job;

    @Before
    public void setUp() {
        TestData.reset();
        Example.loadSampleData();
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tam_task_center");
        v = Host.open(p);
        v.clickItem("wsssjtb");
        for (Map.Entry<String, JobFormInfo> e : JobForm.getDispatched().entrySet()) {
            taskId = e.getKey();
            job = e.getValue();
        }
    }

    @Test
    public void aFinishedTaskOpensTheMonitorDetailsOfItsId() {
        // A second click runs the sync again, so the detail table now holds the rows of two runs;
        // the check below expects exactly half of them to belong to taskId, e.g. 6 detail rows
        // give 3 parentid values equal to taskId.
        v.clickItem("wsssjtb");
        int allDetails = QueryServiceHelper.query("tctb_task_monitor_detail", "parentid", null).size();
        ClickEventArgs e = new ClickEventArgs();
        // The third argument is the view that started the task and the fourth is the view that
        // receives forms and messages; here both are the task centre.
        AbstractTaskClick.create(job, taskId, v, v).click(e);

        ListShowParameter details = (ListShowParameter) v.getShownForm("tctb_task_monitor_detail");
        assertEquals(taskId, details.getCustomParam("parentid"));
        assertEquals(ShowType.MainNewTabPage, details.getOpenStyle().getShowType());
        List<Object> parents = TestData.column(v.getChild("tctb_task_monitor_detail"), "parentid");
        assertEquals(Collections.nCopies(allDetails / 2, taskId), parents);
        // A finished task sets clearTask, so the entry can be removed from the task list.
        assertTrue(e.isClearTask());
    }

    @Test
    public void aRunningTaskShowsItsProgressOnceOnItsPageOrAMessageWhenThePageIsClosed() {
        // Marking the runner's task as not ended makes the click take the progress branch instead
        // of opening the details.
        JobRunner.getTask(taskId).setTaskEnd(false);
        AbstractTaskClick click = AbstractTaskClick.create(job, taskId, v, v);
        ClickEventArgs e = new ClickEventArgs();
        // Clicking twice with the same handler must still leave a single shown progress form.
        click.click(e);
        click.click(e);

        assertEquals(1, v.getShownForms().size());
        FormShowParameter progress = v.getShownForm("sch_taskprogress");
        // Task id, service app id, caption and close-callback action id are joined into one
        // string; the action id equals the item key that started the job.
        assertEquals(taskId + " tam 数据同步任务执行进度 wsssjtb", progress.getCustomParam("sch_taskid") + " "
                + progress.getCustomParam("ServiceAppId") + " " + progress.getCaption() + " " + progress.getCloseCallBack().getActionId());
        // While the task runs, clearTask stays false, so the entry is kept.
        assertFalse(e.isClearTask());

        // A null starting view stands for a closed page: only a message is added and no further
        // form opens, so the shown-form count stays at 1.
        AbstractTaskClick.create(job, taskId, null, v).click(e);
        assertEquals("[启动任务的页面已经关闭，不能再打开进度界面]", v.getMessages().toString());
        assertEquals(1, v.getShownForms().size());
    }
}
