/*
 * Tests each toolbar item of the task centre on the same sample data, clicking it on a selected
 * page, list and rows. The helpers load and update bills by bill number, add declared bills with
 * their listing rows, parse a sub task's JSON business params and return the last dispatched job.
 * The tests check the batch jobs and their sub tasks for calculation, data sync and accrual, the
 * workflow operations on declarations, drafts and accrual bills, and paying with its record and
 * message. They also cover invalid and rectify with their confirm and reason form, flowcharts,
 * recalculation, direct declare and pay, and how failures are shown.
 */
package kd.taxc.tam.formplugin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.host.Example;
import kd.bos.list.BillList;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.JobRunner;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.tam.TestData;
import kd.taxc.tam.common.util.DeclareCommonUtil;

/** The task centre's toolbars on the example's data (see TaskCenterFormPluginTest): each item from its click. */
public class TaskCenterToolbarTest {

    /**
     * First day of this month, the month the sample listings belong to.
     */
    static final Date MONTH = DateUtils.getFirstDateOfMonth(new Date());
    /**
     * First day of last month, the start of the tax period the sample listings cover.
     */
    static final Date START = DateUtils.getFirstDateOfMonth(new Date(MONTH.getTime() - 1));
    /**
     * The task centre view of the running test, set by each test before click() is used.
     */
    FormView v;

    @Before
    public void setUp() {
        TestData.reset();
        Example.loadSampleData();
    }

    static DynamicObject row(String entity, String billno) {
        // Loads the single row of the entity whose bill number matches.
        return BusinessDataServiceHelper.loadSingle(entity, null, new QFilter[]{new QFilter("billno", "=", billno)});
    }

    /**
     * Takes field names and values in pairs, sets them on the loaded row and saves it; the saved
     * object is returned so its primary key can be read.
     */
    static DynamicObject update(String entity, String billno, Object... nameValues) {
        DynamicObject obj = row(entity, billno);
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Adds a declared listing row for this month that refers to the bill number, then the bill
     * itself with the given org, template type and pay status.
     */
    static DynamicObject declaration(String billno, long org, String type, String paystatus) {
        TestData.save("bdtaxr_taxable_listing", "org", org, "month", MONTH, "taxationsys", 1L, "taxareagroup", 1L,
                "sbbcategory", "zzs", "declarestatus", "declared", "sbbno", billno);
        return TestData.save("tcvat_nsrxx", "billno", billno, "org", org, "type", type, "declarestatus", "declared",
                "paystatus", paystatus);
    }

    static Map<?, ?> params(DynamicObject subTask) {
        return JsonUtil.fromJson(subTask.getString("businessparams"), Map.class);
    }

    /**
     * Selects the tab page first so the list and toolbar belong to it; with no primary keys the
     * first row is selected, otherwise exactly those bills.
     */
    void click(String tab, String page, String list, String item, Object... pks) {
        v.selectTab(tab, page);
        if (pks.length == 0) {
            v.selectRows(list, 0);
        } else {
            v.selectPks(list, pks);
        }
        v.clickItem(item);
    }

    /**
     * The last value in the dispatched map's iteration order is taken as the job dispatched last.
     */
    static JobFormInfo lastJob() {
        List<JobFormInfo> jobs = new ArrayList<>(JobForm.getDispatched().values());
        return jobs.get(jobs.size() - 1);
    }

    @Test
    public void sjjsCalculatesTheSelectedListingRowsMergingUnifiedCategoriesPerOrgAndAuthority() {
        v = TaskCenterFormPluginTest.open();
        v.clickItem("sjjs");
        // With nothing selected the calculation only gives a tip.
        assertEquals("[请选择要执行的数据。]", v.getTips().toString());
        // Two rows of one category for org 1 with the same tax authority 7 but tax categories 3
        // and 4, expected to merge into a single sub task.
        for (long taxCategory : new long[]{3L, 4L}) {
            TestData.save("bdtaxr_taxable_listing", "org", 1L, "month", MONTH, "skssqq", START, "taxationsys", 1L,
                    "taxareagroup", 1L, "sbbcategory", "ccxws", "declarestatus", "nodata", "taxauthority", 7L, "taxcatetory", taxCategory);
        }
        v.click("refreshbtn");
        // The refresh adds the two rows to the not-generated list, so rows 0 to 2 are qysdsjb and
        // both ccxws rows.
        v.selectRows("billlistap", 0, 1, 2);
        v.clickItem("sjjs");

        List<String> subs = new ArrayList<>();
        for (DynamicObject sub : TestData.subTasks("BatchSjjsTask")) {
            Map<?, ?> p = params(sub);
            assertEquals(DateUtils.format(MONTH), p.get("executetime"));
            subs.add(sub.get("taxorg") + " " + sub.get("skssqq") + " " + p.get("sbbcategory") + " " + p.get("appid") + " "
                    + p.get("taxcatetory") + " " + p.get("taxauthority"));
        }
        // Sorted so the check does not depend on the order the sub tasks were made.
        Collections.sort(subs);
        String start = DateUtils.format(START);
        // Three selected rows give two sub tasks: ccxws with categories joined as "3,4" and
        // authority 7, and qysdsjb without category or authority.
        assertEquals("[1 " + start + " ccxws tcret 3,4 7, 1 " + start + " qysdsjb tccit null null]", subs.toString());
        assertEquals("sjjs", lastJob().getCloseCallBack().getActionId());
    }

    @Test
    public void dataSyncOfBothPagesSendsTheTaxpayerOrgsTenASubTask() {
        // Adds nine taxpayer orgs 11 to 19, giving eleven with orgs 1 and 2.
        for (long org = 11; org < 20; org++) {
            TestData.save("bos_org", "id", org, "name", "Org " + org);
            TestData.save("tctb_tax_main", "taxorg", org, "istaxpayer", true, "status", "C", "enable", "1");
        }
        v = TaskCenterFormPluginTest.open();
        v.clickItem("wsssjtb");
        v.selectTab("tabap1", "sjjt1");
        v.clickItem("wjtsjtb");

        for (String task : new String[]{"BatchYbqdSjtbTask", "BatchYjtqdSjtbTask"}) {
            List<DynamicObject> subs = TestData.subTasks(task);
            // Eleven orgs split into a sub task of ten and one of the remaining org 19, for both
            // sync tasks.
            assertEquals("[1, 2, 11, 12, 13, 14, 15, 16, 17, 18] [19]", subs.get(0).get("taxorg") + " " + subs.get(1).get("taxorg"));
            assertEquals(DateUtils.format(MONTH), subs.get(1).getString("querydate"));
        }
    }

    @Test
    public void declarationOperationsRunOnTheSelectedBillsAndAFailureShowsItsLine() {
        v = TaskCenterFormPluginTest.open();
        String[] ops = {"submit", "unsubmit", "submit", "audit", "unaudit", "apply"};
        List<String> states = new ArrayList<>();
        // Runs each operation on SBB-002 in turn and records its bill status after each.
        for (String op : ops) {
            click("tabap3", "wsbtabpageap", "billlistap1", op);
            states.add(row("tcvat_nsrxx", "SBB-002").getString("billstatus"));
        }
        click("tabap3", "wjktabpageap", "billlistap2", "cancelapply");
        click("tabap3", "ywctabpageap", "billlistap3", "cancelpay");
        assertEquals("[B, A, B, C, A, A]", states.toString());
        // Eight successes: the six operations above plus cancel apply and cancel pay.
        assertEquals(8, v.getSuccesses().size());

        // After apply the status is A, which audit refuses, and the failure shows that line.
        click("tabap3", "wsbtabpageap", "billlistap1", "audit");
        assertEquals("\"SBB-002\": status A does not allow operation \"audit\".", v.getOperationResults().get(0).getMessage());
    }

    @Test
    public void failedOperationsWithSeveralLinesShowThemModallyAndSummaryLinesAskToConfirm() {
        v = TaskCenterFormPluginTest.open();
        String nl = System.getProperty("line.separator");
        OperationResult result = new OperationResult();
        result.setSuccess(false);
        result.setMessage("first" + nl + "fzybhz:summary to confirm" + nl + "second");
        // Calls the failure handler directly with a three-line message instead of running an
        // operation.
        DeclareCommonUtil.dealFail(result, v, v.getPlugin(TaskCenterFormPlugin.class));

        // The line with the fzybhz: prefix becomes an OK/Cancel confirm without its prefix, while
        // the other two lines stay in the operation result.
        assertEquals("summary to confirm", v.getConfirms().get(0).message);
        assertEquals(MessageBoxOptions.OKCancel, v.getConfirms().get(0).options);
        assertEquals("first" + nl + "second", v.getOperationResults().get(0).getMessage());
        assertEquals(ShowType.Modal, v.getFormShowParameter().getOpenStyle().getShowType());
    }

    @Test
    public void payAsksTheDateThenMarksTheBillPaidRecordsItAndSendsAPayMessage() {
        Object fr = declaration("FR-001", 2L, "FR_report", "unpaid").getPkValue();
        Object sbb1 = row("tcvat_nsrxx", "SBB-001").getPkValue();
        v = TaskCenterFormPluginTest.open();
        click("tabap3", "wjktabpageap", "billlistap2", "pay", fr);
        // A financial report bill is refused before any date is asked.
        assertEquals("[财务报表不涉及缴款]", v.getErrors().toString());
        click("tabap3", "wjktabpageap", "billlistap2", "pay", sbb1);
        // Closing the date form without a date leaves the bill unpaid.
        v.closeShown("bdtaxr_paydate_confirm", null);
        assertEquals("unpaid", row("tcvat_nsrxx", "SBB-001").getString("paystatus"));

        click("tabap3", "wjktabpageap", "billlistap2", "pay", sbb1);
        v.closeShown("bdtaxr_paydate_confirm", DateUtils.stringToDate("2024-03-05"));
        DynamicObject bill = row("tcvat_nsrxx", "SBB-001");
        assertEquals("paid 2024-03-05", bill.getString("paystatus") + " " + DateUtils.format(bill.getDate("paydate")));
        DynamicObject record = QueryServiceHelper.queryOne("bdtaxr_pay_record", "paydate",
                new QFilter[]{new QFilter("sbbid", "=", String.valueOf(sbb1))});
        assertEquals("2024-03-05", DateUtils.format(record.getDate("paydate")));
        MQFactory.Message sent = MQFactory.get().getMessages().get(0);
        assertEquals("taxc.common.declare.taxableList", sent.getQueue());
        Map<?, ?> body = JsonUtil.fromJson(String.valueOf(sent.getBody()), Map.class);
        // The queued message body carries topic and event PAY, the bill number and the chosen pay
        // date.
        assertEquals("PAY PAY SBB-001 2024-03-05", body.get("topic") + " " + body.get("event") + " " + body.get("billno") + " " + body.get("paydate"));
        assertEquals(1, v.getListRows("billlistap2").size());
        // The unpaid list reloads to one row and yjk rises from 1 to 2.
        assertEquals("2", String.valueOf(v.getValue("yjk")));
    }

    @Test
    public void invalidAndRectifyTakeOneAllowedDeclaredBillAndOpenTheReasonFormAfterTheConfirm() {
        // SBB-004 has a template type that invalid and rectify refuse, and SBB-001 is marked
        // paying so invalid refuses it.
        Object other = declaration("SBB-004", 2L, "zzsyjskb", "unpaid").getPkValue();
        Object sbb1 = update("tcvat_nsrxx", "SBB-001", "paystatus", "paying").getPkValue();
        v = TaskCenterFormPluginTest.open();
        click("tabap3", "wjktabpageap", "billlistap2", "rectify", sbb1, other);
        click("tabap3", "wjktabpageap", "billlistap2", "invalid", other);
        click("tabap3", "wjktabpageap", "billlistap2", "invalid", sbb1);
        // The three errors come in click order: two rows for rectify, an unsupported type, a bill
        // being paid.
        assertEquals("[只能选择一条数据更正申报。, 当前申报表类型暂不支持“更正申报”及“作废申报”。, 申报表已缴款或正在缴款，不能作废申报。]",
                v.getErrors().toString());
        // The last click left SBB-001 selected, so rectify passes its checks and asks to confirm.
        v.clickItem("rectify");
        v.answerConfirm(MessageBoxResult.No);
        assertNull(v.getShownForm("bdtaxr_declare_msg_input"));
        v.clickItem("rectify");
        v.answerConfirm(MessageBoxResult.Yes);

        FormShowParameter reason = v.getShownForm("bdtaxr_declare_msg_input");
        assertEquals("更正申报 rectify " + sbb1, reason.getCustomParam("customCaption") + " " + reason.getCustomParam("inputType")
                + " " + reason.getCustomParam("pkid"));
        assertEquals(ShowType.Modal, reason.getOpenStyle().getShowType());
        v.getChild("bdtaxr_declare_msg_input").closeWith(null);
        // Closing the reason form with no value must not run the operation.
        assertTrue("closing the reason form runs nothing", v.getSuccesses().isEmpty());

        // Once unpaid, invalid is allowed; the reason entered and confirmed with btnok runs it and
        // reloads the list.
        update("tcvat_nsrxx", "SBB-001", "paystatus", "unpaid");
        int loads = v.<BillList>getControl("billlistap2").getLoadCount();
        click("tabap3", "wjktabpageap", "billlistap2", "invalid", sbb1);
        v.answerConfirm(MessageBoxResult.Yes);
        FormView input = v.getChild("bdtaxr_declare_msg_input");
        input.enterValue("msg", "wrong period");
        input.click("btnok");
        assertTrue(input.isClosed());
        assertEquals("[操作成功]", v.getSuccesses().toString());
        assertTrue(v.<BillList>getControl("billlistap2").getLoadCount() > loads);
    }

    @Test
    public void flowchartOpensForABillInAProcessOnBothPages() {
        v = TaskCenterFormPluginTest.open();
        click("tabap3", "wsbtabpageap", "billlistap1", "viewflowchart");
        // A bill without a workflow process gives an error instead of a flowchart.
        assertEquals("[单据不在流程中，无法查看流程图]", v.getErrors().toString());
        Object declare = row("tcvat_nsrxx", "SBB-002").getPkValue();
        Object accrual = row("tpo_declare_main_tsd", "JT-002").getPkValue();
        // Process rows keyed by each bill's primary key as a string put both bills in a process.
        TestData.save("wf_process", "businesskey", String.valueOf(declare));
        TestData.save("wf_process", "businesskey", String.valueOf(accrual));
        click("tabap3", "wsbtabpageap", "billlistap1", "viewflowchart");
        v.selectTab("tabap1", "sjjt1");
        click("tabap5", "wsbtabpageap2", "billlistap5", "viewflowchart1");

        List<String[]> shown = WorkflowServiceHelper.getShownFlowcharts();
        // The last two flowcharts belong to the declare bill and then the accrual bill, and each
        // entry's first element is the page id of this view.
        assertEquals(declare + " " + accrual, shown.get(shown.size() - 2)[1] + " " + shown.get(shown.size() - 1)[1]);
        assertEquals(v.getPageId(), shown.get(shown.size() - 1)[0]);
    }

    @Test
    public void recalculationRunsAsAJobForDraftsNotYetSubmittedAndReportsTheOthers() {
        // DG-001 is set not declared so recalculation may run on it.
        update("tctb_draft_main", "DG-001", "isdeclare", false);
        // DG-002 refers to SBB-002, is marked declared and has an editing listing row, which the
        // test expects to be refused.
        TestData.save("tctb_draft_main", "billno", "DG-002", "org", 2L, "templatetype", "draft_zzsxgmnsr", "startdate", START,
                "enddate", DateUtils.getLastDateOfMonth(START), "sbbno", "SBB-002", "isdeclare", true);
        TestData.save("bdtaxr_taxable_listing", "org", 2L, "month", MONTH, "taxationsys", 1L, "taxareagroup", 1L,
                "draftstatus", "editing", "draftno", "DG-002");
        v = TaskCenterFormPluginTest.open();
        click("tabap3", "ssdgtabpageap", "billlistap8", "recaldeclare", row("tctb_draft_main", "DG-001").getPkValue());

        // Recalculating DG-001 sets SBB-001's modify time.
        assertNotNull(row("tcvat_nsrxx", "SBB-001").getDate("modifytime"));
        assertEquals("taskcloseback", lastJob().getCloseCallBack().getActionId());
        List<String> taskIds = new ArrayList<>(JobForm.getDispatched().keySet());
        String taskId = taskIds.get(taskIds.size() - 1);
        // The job's task reached 100 percent with success true in its data, and no message was
        // shown.
        assertEquals(100, JobRunner.getTask(taskId).getProgress());
        assertTrue(JobRunner.getTask(taskId).getData().contains("\"success\":\"true\""));
        assertTrue(v.getMessages().isEmpty());

        // the refused draft first: the kept one after it is recalculated and the refusal still reported
        update("tcvat_nsrxx", "SBB-001", "modifytime", null);
        click("tabap3", "ssdgtabpageap", "billlistap8", "recaldeclare", row("tctb_draft_main", "DG-002").getPkValue(),
                row("tctb_draft_main", "DG-001").getPkValue());
        assertNull(row("tcvat_nsrxx", "SBB-002").getDate("modifytime"));
        assertNotNull(row("tcvat_nsrxx", "SBB-001").getDate("modifytime"));
        String period = DateUtils.format(START) + " 00:00:00”至“" + DateUtils.format(DateUtils.getLastDateOfMonth(START));
        // The refusal names the org and DG-002's period from START to the last day of that month.
        assertEquals("[“EAST BRANCH”在“" + period + " 00:00:00”的申报表已提交审批，不支持修改]", v.getMessages().toString());
    }

    @Test
    public void draftOperationsMoveTheDraftAndAFailureShowsItsLine() {
        v = TaskCenterFormPluginTest.open();
        click("tabap3", "ssdgtabpageap", "billlistap8", "submit");
        assertEquals("B", row("tctb_draft_main", "DG-001").getString("billstatus"));
        assertEquals("[操作成功]", v.getSuccesses().toString());
        // A second submit on a submitted draft fails and shows its status line.
        click("tabap3", "ssdgtabpageap", "billlistap8", "submit");
        assertEquals("\"DG-001\": status B does not allow operation \"submit\".", v.getOperationResults().get(0).getMessage());
    }

    @Test
    public void directDeclareAndDirectPaySendTheSelectedBillsToTheTaxAuthority() {
        v = TaskCenterFormPluginTest.open();
        click("tabap3", "wsbtabpageap", "billlistap1", "btn_directdeclare");
        click("tabap3", "wjktabpageap", "billlistap2", "btn_directpay");

        List<String> sent = new ArrayList<>();
        for (DynamicObject r : QueryServiceHelper.query("bdtaxr_filing_request", "action,billno", new QFilter[0])) {
            sent.add(r.getString("action") + " " + r.getString("billno"));
        }
        // Each click stores one filing request: declare for SBB-002 on the not-declared page, pay
        // for SBB-001 on the unpaid page.
        assertEquals("[declare SBB-002, pay SBB-001]", sent.toString());
        assertEquals(2, v.getSuccesses().size());
    }

    @Test
    public void sjjtRunsTheAccrualJobForTheSelectedCategoryAndOrg() {
        // Gives JT-001 a tax type, category and system so the accrual job can build its sub task.
        update("bdtaxr_accrual_listing", "JT-001", "taxtype", 1L, "taxcatetory", 1L, "taxsystem", 1L);
        v = TaskCenterFormPluginTest.open();
        v.selectTab("tabap1", "sjjt1");
        click("tabap5", "wsstabpageap2", "billlistap4", "sjjt");

        List<DynamicObject> subs = TestData.subTasks("BatchAccrualTask");
        assertEquals(1, subs.size());
        Map<?, ?> p = params(subs.get(0));
        assertEquals("1 zzsjt tcvat 1 1 " + DateUtils.format(START), subs.get(0).get("taxorg") + " " + p.get("category") + " "
                + p.get("appid") + " " + p.get("taxsystem") + " " + p.get("taxcatetory") + " " + p.get("startdate"));
        // The job params list one org and category pair with the tax type.
        assertEquals("[{org=1, category=zzsjt, taxtype=1}]", lastJob().getJobInfo().getParams().get("categoryOrgList").toString());
    }

    @Test
    public void accrualOperationsSubmitTheDraftCreateItsBillAndPostOrUnpostTheVoucher() {
        // JT-002 is set to status A with tax type 1 so it can be submitted.
        DynamicObject tsd = update("tpo_declare_main_tsd", "JT-002", "taxtype", 1L, "billstatus", "A");
        v = TaskCenterFormPluginTest.open();
        v.selectTab("tabap1", "sjjt1");
        click("tabap5", "wsbtabpageap2", "billlistap5", "submit1");
        assertEquals("B", row("tpo_declare_main_tsd", "JT-002").getString("billstatus"));
        // Creating the accrual bill takes JT-002 off this page; the new bill's number is JTD-
        // followed by the draft's primary key.
        click("tabap5", "wsbtabpageap2", "billlistap5", "baritemap");
        assertTrue(v.getListRows("billlistap5").isEmpty());
        Object bill = row("itp_proviston_taxes", "JTD-" + tsd.getPkValue()).getPkValue();

        // Posting the voucher moves the new bill to the completed page after JTD-003, and deleting
        // the voucher moves it back to the unposted page after JTD-004.
        click("tabap5", "wjktabpageap2", "billlistap6", "generatevoucher", bill);
        v.selectTab("tabap5", "ywctabpageap2");
        assertEquals("[JTD-003, JTD-" + tsd.getPkValue() + "]", TaskCenterFormPluginTest.column(v, "billlistap7", "billno"));
        click("tabap5", "ywctabpageap2", "billlistap7", "deletevoucher", bill);
        v.selectTab("tabap5", "wjktabpageap2");
        assertEquals("[JTD-004, JTD-" + tsd.getPkValue() + "]", TaskCenterFormPluginTest.column(v, "billlistap6", "billno"));
        // Four successes, one for each operation.
        assertEquals(4, v.getSuccesses().size());
    }
}
