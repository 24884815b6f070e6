/*
 * Tests the add-way dialog tam_add_confirm, opened from the draft and declaration lists, and its
 * hand-add child tam_hand_add. Auto add asks for confirmation and then dispatches one batch job
 * over the tax-main orgs. Hand add validates the chosen orgs before dispatching one. setUp gives
 * three orgs tax-main rows, with org 3's status different from the others, plus a taxable listing
 * for the current month. newJob checks that exactly one job was dispatched and that its
 * task-monitor rows match.
 */
package kd.taxc.tam.formplugin.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.TestData;

public class TamAddDialogsTest {

    @Before
    public void setUp() {
        TestData.reset();
        // Listings are saved for the first day of the current month, so they fall in the month the
        // dialogs work on.
        Date month = DateUtils.getFirstDateOfMonth(new Date());
        String[] names = {"Org A", "Org B", "Org C"};
        for (long org = 1; org <= 3; org++) {
            TestData.save("bos_org", "id", org, "name", names[(int) org - 1]);
            // Org 3 gets status A and the others C; the tests show org 3 refused by hand add and
            // left out of the auto-add org lists.
            TestData.save("tctb_tax_main", "taxorg", org, "istaxpayer", true, "status", org == 3 ? "A" : "C", "enable", "1");
            TestData.save("bdtaxr_taxable_listing", "org", org, "month", month, "skssqq", month, "skssqz", month,
                    "dgcategory", "zzs", "draftstatus", "nodata", "sbbcategory", "zzs", "declarestatus", "nodata");
        }
    }

    static FormView openList(String entity, String item) {
        FormView list = TestData.openList(entity, null);
        list.clickItem(item);
        return list;
    }

    /** The one job started since `before` jobs: its info, checked against the task monitor rows it wrote. */
    static JobFormInfo newJob(int before, String taskName, String... subTaskOrgs) {
        // The map must grow by exactly one since before. The new job's key is taken at position
        // before, which presumes that iteration follows dispatch order.
        Map<String, JobFormInfo> jobs = JobForm.getDispatched();
        assertEquals(before + 1, jobs.size());
        String taskId = (String) jobs.keySet().toArray()[before];
        DynamicObject task = QueryServiceHelper.queryOne("tctb_task_monitor", "taskname,status",
                new QFilter[]{new QFilter("taskid", "=", taskId)});
        assertEquals(taskName, task.getString("taskname"));
        assertEquals("success", task.getString("status"));
        // Detail rows are sorted by taxorg, so subTaskOrgs must be given in ascending order.
        DynamicObjectCollection subs = QueryServiceHelper.query("tctb_task_monitor_detail", "taxorg",
                new QFilter[]{new QFilter("parentid", "=", taskId)}, "taxorg");
        assertEquals(subTaskOrgs.length, subs.size());
        for (int i = 0; i < subTaskOrgs.length; i++) {
            assertEquals(subTaskOrgs[i], subs.get(i).getString("taxorg"));
        }
        return jobs.get(taskId);
    }

    @Test
    public void autoAddAsksThenRunsTheDraftJobForTheTaxMainOrgs() {
        FormView list = openList("tam_draft_bill", "tblnew");
        FormView dialog = list.getChild("tam_add_confirm");
        int before = JobForm.getDispatched().size();
        dialog.click("autobtn");
        assertEquals(MessageBoxOptions.OKCancel, dialog.getConfirms().get(0).options);
        // Cancel on the OK/Cancel confirm dispatches nothing.
        dialog.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(before, JobForm.getDispatched().size());
        dialog.click("autobtn");
        dialog.answerConfirm(MessageBoxResult.Yes);
        // Yes runs the draft job for orgs 1 and 2, not org 3. With auto add, category stays unset
        // and userid is the current user "1".
        JobFormInfo job = newJob(before, "batchDraftTask111", "1", "2");
        assertEquals("kd.taxc.tam.business.mq.draft.BatchDraftTask", job.getJobInfo().getTaskClassname());
        Map<String, Object> params = job.getJobInfo().getParams();
        assertEquals("1,2", params.get("orgList"));
        assertNull(params.get("category"));
        assertEquals("1", params.get("userid"));
        assertEquals("tam", list.getFormShowParameter().getAppId());
        assertEquals("draftdispatch", job.getCloseCallBack().getActionId());
        assertTrue(dialog.isClosed());
    }

    @Test
    public void declarationsKeepToThePermittedOrgsInTheOrgPickerAndTheAutoAdd() {
        // Org 1 is permitted only for tam_draft_bill, so the picker opened from the declaration
        // list offers nothing.
        TestData.save("perm_userperm", "user", 1L, "org", 1L, "app", "tam", "entity", "tam_draft_bill", "permitem", "47156aff000000ac");
        FormView dialog = openList("tam_declare_bill", "new").getChild("tam_add_confirm");
        dialog.click("handbtn");
        FormView hand = dialog.getChild("tam_hand_add");
        assertTrue(hand.openF7("org").isEmpty());
        // Permission is read each time the picker opens: after org 2 is granted on
        // tam_declare_bill, the same hand form offers exactly org 2.
        TestData.save("perm_userperm", "user", 1L, "org", 2L, "app", "tam", "entity", "tam_declare_bill", "permitem", "47156aff000000ac");
        assertEquals("新增申报表", hand.getFormTitle());
        assertFalse(hand.isVisible("drafttype"));
        assertTrue(((FieldEdit) hand.getControl("declaretype")).isMustInput());
        List<DynamicObject> offered = hand.openF7("org");
        assertEquals(1, offered.size());
        assertEquals(2L, offered.get(0).getLong("id"));
        int before = JobForm.getDispatched().size();
        // Auto add from the declaration list also keeps to the permitted org, so the declare job
        // covers org 2 alone with combineDeclare "false".
        dialog.click("autobtn");
        dialog.answerConfirm(MessageBoxResult.Yes);
        JobFormInfo job = newJob(before, "BatchDeclareTask", "2");
        assertEquals("2", job.getJobInfo().getParams().get("orgList"));
        assertEquals("false", job.getJobInfo().getParams().get("combineDeclare"));
        assertEquals("kd.taxc.tam.formplugin.draft.TamAddWayDialogPlugin", job.getCloseCallBack().getClassName());
    }

    @Test
    public void handAddRefusesOrgsWithoutTaxMainThenRunsTheJobFromTheList() {
        FormView list = openList("tam_draft_bill", "tblnew");
        FormView dialog = list.getChild("tam_add_confirm");
        dialog.click("handbtn");
        FormView hand = dialog.getChild("tam_hand_add");
        // Opened from the draft list, hand add hides declaretype and requires drafttype on both
        // the control and the model property.
        assertFalse(hand.isVisible("declaretype"));
        assertTrue(((FieldEdit) hand.getControl("drafttype")).isMustInput());
        assertTrue(((FieldProp) hand.getModel().getProperty("drafttype")).isMustInput());
        int before = JobForm.getDispatched().size();
        hand.enterValue("org", Arrays.asList(1L, 3L));
        hand.enterValue("drafttype", "zzs");
        hand.enterValue("executetime", new Date());
        hand.click("btnok");
        // An org whose tax main is not in the accepted status is named in the error; the form
        // stays open and no job starts.
        assertEquals("[当前税务组织【Org C】 未审核或不可用，无法执行当前操作。]", hand.getErrors().toString());
        assertFalse(hand.isClosed());
        assertEquals(before, JobForm.getDispatched().size());
        hand.enterValue("org", Arrays.asList(1L, 2L));
        hand.click("btnok");
        // With orgs 1 and 2 the job carries the chosen category and today's date formatted as
        // executeTime, and both dialogs close.
        JobFormInfo job = newJob(before, "batchDraftTask111", "1", "2");
        assertEquals("zzs", job.getJobInfo().getParams().get("category"));
        assertEquals(DateUtils.format(new Date()), job.getJobInfo().getParams().get("executeTime"));
        assertEquals("draftdispatch2", job.getCloseCallBack().getActionId());
        assertEquals("tam", list.getFormShowParameter().getAppId());
        assertTrue(hand.isClosed() && dialog.isClosed());
    }
}
