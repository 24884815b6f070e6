/*
 * Drives the accrual draft list (tam_declare_main_tsd), its add-accrual dialog and the workflow
 * view page through Host, checking what each click shows or saves. setUp saves last month's drafts
 * JT-1 to JT-5 and keeps their primary keys in pk, indexed by the number after "JT-". Later clicks
 * reuse that order: list rows 0 to 3 are JT-1, JT-2, JT-3 and JT-5, because JT-4 is not shown.
 */
package kd.taxc.tam.formplugin.accrual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.TestData;

/**
 * Accrual list, add-accrual dialog and workflow view on: orgs 1, 2 with audited tax mains, org 3 with an unaudited one;
 * last month's accrual drafts JT-1 (org 1, VAT zzsjt_ybnsr), JT-2 (org 2, income tax sdsjt_bd), JT-3 (org 1, stamp
 * tax yhs), JT-4 (type qtsf, not an accrual type), JT-5 (org 1, property tax fcs).
 */
public class AccrualPagesTest {

    /**
     * Bounds of last month, shared by the saved drafts and the expected parameters.
     */
    private Date start;
    private Date end;
    /**
     * Indexed by bill number suffix, so pk[3] is the key of JT-3.
     */
    private final Object[] pk = new Object[6];

    @Before
    public void setUp() {
        TestData.reset();
        // The first of this month minus one day (86400000 ms) falls in the previous month, whose
        // first day is taken; e.g. in March, start is 1 February and end is the last day of
        // February.
        start = DateUtils.getFirstDateOfMonth(new Date(DateUtils.getFirstDateOfMonth(new Date()).getTime() - 86400000L));
        end = DateUtils.getLastDateOfMonth(start);
        String[] names = {"Org A", "Org B", "Org C"};
        for (long org = 1; org <= 3; org++) {
            TestData.save("bos_org", "id", org, "name", names[(int) org - 1]);
            // Status "A" instead of "C" marks org 3's tax main as not audited, which the dialog
            // test expects to be rejected.
            TestData.save("tctb_tax_main", "taxorg", org, "istaxpayer", true, "status", org == 3 ? "A" : "C", "enable", "1");
        }
        // Each row holds org, template type, tax type and account set type; jtynsesum is 100 times
        // the bill number, so JT-2 is 200 and JT-5 is 500.
        Object[][] drafts = {{1L, "zzsjt_ybnsr", 1L, null}, {2L, "sdsjt_bd", 2L, "bd"}, {1L, "yhs", 5L, null}, {1L, "qtsf", 9L, null}, {1L, "fcs", 3L, null}};
        for (int i = 0; i < drafts.length; i++) {
            pk[i + 1] = TestData.save("tam_declare_main_tsd", "billno", "JT-" + (i + 1), "org", drafts[i][0], "templatetype",
                    drafts[i][1], "taxtype", drafts[i][2], "accountsettype", drafts[i][3], "taxsystem", 7L, "skssqq", start,
                    "skssqz", end, "jtynsesum", new BigDecimal(100 * (i + 1)), "generatebusinessdoc", false).getPkValue();
        }
    }

    /**
     * Opens the list with no app id, unlike TestData.openList.
     */
    static ListView openList() {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("tam_declare_main_tsd");
        return (ListView) Host.open(p);
    }

    /**
     * Same as TestData.column but returns the list's string form for one-line comparisons.
     */
    static String column(FormView v, String column) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : v.getListRows("billlistap")) {
            list.add(row.get(column));
        }
        return list.toString();
    }

    static FormShowParameter lastShown(FormView v) {
        return v.getShownForms().get(v.getShownForms().size() - 1);
    }

    @Test
    public void listShowsTheAccrualTypesWithTheirPeriod() {
        ListView list = openList();
        assertEquals("[JT-1, JT-2, JT-3, JT-5]", column(list, "billno"));
        String period = DateUtils.format(start) + " ~ " + DateUtils.format(end);
        // The period column is shown formatted as "start ~ end".
        assertEquals("[" + period + ", " + period + ", " + period + ", " + period + "]", column(list, "skssqq"));
    }

    @Test
    public void checkjtdOpensTheProvisionListOfOneSelectedDraft() {
        ListView list = openList();
        // Two selected rows must only give a tip and open nothing.
        list.selectRows("billlistap", 0, 1);
        list.clickItem("checkjtd");
        assertEquals("[请选择一条数据]", list.getTips().toString());
        assertTrue(list.getShownForms().isEmpty());

        list.selectRows("billlistap", 1);
        list.clickItem("checkjtd");
        ListShowParameter p = (ListShowParameter) lastShown(list);
        assertEquals("itp_proviston_taxes", p.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
        // A TreeMap sorts the params by key, so the string does not depend on map order;
        // entitynumber, orgId and taxsystem come from JT-2.
        assertEquals("{entitynumber=JT-2, isFromDraft=true, orgId=2, taxsystem=7}", new java.util.TreeMap<>(p.getCustomParams()).toString());
    }

    @Test
    public void newOpensTheDialogAndNewjtdDeletejtdMakeOrRemoveProvisionBillsThenRefresh() {
        ListView list = openList();
        list.clickItem("new");
        assertEquals(ShowType.Modal, list.getShownForm("tam_add_accrual").getOpenStyle().getShowType());
        // The dialog opens modal and stays open.
        assertFalse(list.getChild("tam_add_accrual").isClosed());

        BillList billList = list.getControl("billlistap");
        // Load count before the actions, to prove that each action refreshes the list once.
        int loads = billList.getLoadCount();
        list.selectRows("billlistap", 0, 1, 2, 3);
        list.clickItem("newjtd");
        assertEquals(loads + 1, billList.getLoadCount());
        assertEquals("[true, true, true, true]", column(list, "generatebusinessdoc"));
        DynamicObjectCollection bills = QueryServiceHelper.query("itp_proviston_taxes", "entitynumber,taxorg,total", null, "entitynumber");
        assertEquals(4, bills.size());
        // Bills are sorted by entity number, so index 1 is JT-2 with org 2 and total 200, taken
        // from jtynsesum.
        assertEquals("JT-2 2 200", bills.get(1).getString("entitynumber") + " " + bills.get(1).get("taxorg") + " " + bills.get(1).get("total"));
        assertEquals("JT-5 1 500", bills.get(3).getString("entitynumber") + " " + bills.get(3).get("taxorg") + " " + bills.get(3).get("total"));

        // Rows 0 and 2 are JT-1 and JT-3; their bills are removed and their flags cleared.
        list.selectRows("billlistap", 0, 2);
        list.clickItem("deletejtd");
        assertEquals(loads + 2, billList.getLoadCount());
        assertEquals("[false, true, false, true]", column(list, "generatebusinessdoc"));
        assertEquals("[JT-2, JT-5]", QueryServiceHelper.query("itp_proviston_taxes", "entitynumber", null, "entitynumber").stream()
                .map(b -> b.getString("entitynumber")).collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void billnoOpensTheDraftCompilePageOrTheTaxAccrualBill() {
        ListView list = openList();
        list.clickHyperLink("billlistap", 0, "billno");
        FormShowParameter vat = lastShown(list);
        assertEquals("tcvat_draft_zzsjt", vat.getFormId());
        assertEquals("{billno=JT-1, draftpurpose=sjjt, orgid=1, orgname=Org A, skssqq=" + DateUtils.format(start) + ", skssqz="
                + DateUtils.format(end) + ", taxationsys=7, templatetype=zzsjt_ybnsr, zt_type=null}",
                new java.util.TreeMap<>(vat.getCustomParams()).toString());
        list.clickHyperLink("billlistap", 1, "billno");
        assertEquals("tccit_draft_sdsjt", lastShown(list).getFormId());
        // JT-2's account set type "bd" is passed on as zt_type.
        assertEquals("bd", lastShown(list).getCustomParam("zt_type"));

        list.clickHyperLink("billlistap", 2, "billno");
        BillShowParameter yhs = (BillShowParameter) lastShown(list);
        assertEquals("tcret_yhs_acccrual", yhs.getFormId());
        assertEquals(pk[3], yhs.getPkId());
        // Stamp tax opens the bill form itself in edit mode with JT-3's key, so the child view
        // shows JT-3.
        assertEquals(OperationStatus.EDIT, yhs.getStatus());
        assertEquals("yhs", yhs.getCustomParam("drafttype"));
        assertEquals("JT-3", list.getChild("tcret_yhs_acccrual").getValue("billno"));
        list.clickHyperLink("billlistap", 3, "billno");
        assertEquals("tcret_fcs_accrual_draft", lastShown(list).getFormId());
        assertEquals("JT-5", list.getChild("tcret_fcs_accrual_draft").getValue("billno"));
        // Clicking another column opens nothing, so the shown-form count stays at 4.
        list.clickHyperLink("billlistap", 2, "org.name");
        assertEquals("only billno opens a page", 4, list.getShownForms().size());
    }

    @Test
    public void addAccrualNamesOrgsWithoutTaxMainThenRunsTheAccrualJob() {
        Date month = DateUtils.getFirstDateOfMonth(new Date());
        for (long org = 1; org <= 3; org++) {
            // Org 2's zzsjt row is already "C" and the others are "nodata"; yhs rows are saved too
            // but are not chosen in the dialog.
            TestData.save("bdtaxr_accrual_listing", "org", org, "month", month, "skssqq", start, "skssqz", end,
                    "category", "zzsjt", "billstatus", org == 2 ? "C" : "nodata", "taxsystem", 7L);
            TestData.save("bdtaxr_accrual_listing", "org", org, "month", month, "category", "yhs", "billstatus", "nodata");
        }
        ListView list = openList();
        list.clickItem("new");
        FormView dialog = list.getChild("tam_add_accrual");
        // Count before, so the new job can be found by its position.
        int before = JobForm.getDispatched().size();
        dialog.enterValue("org", Arrays.asList(1L, 2L, 3L));
        dialog.enterValue("category", "zzsjt");
        dialog.enterValue("accrualdate", new Date());
        dialog.click("btnok");
        // The error names org 3, whose tax main is not audited; the dialog stays open and no job
        // is dispatched.
        assertEquals("[当前税务组织【Org C】未审核或不可用，无法执行当前操作。]", dialog.getErrors().toString());
        assertFalse(dialog.isClosed());
        assertEquals(before, JobForm.getDispatched().size());

        dialog.enterValue("org", Arrays.asList(1L, 2L));
        dialog.click("btnok");
        assertTrue(dialog.isClosed());
        assertEquals(before + 1, JobForm.getDispatched().size());
        // The test takes the entry at position "before" as the newly dispatched job.
        String taskId = (String) JobForm.getDispatched().keySet().toArray()[before];
        JobFormInfo job = JobForm.getDispatched().get(taskId);
        Map<String, Object> params = job.getJobInfo().getParams();
        assertEquals("kd.taxc.tam.business.accrual.BatchAccrualTask", job.getJobInfo().getTaskClassname());
        // orgList joins the chosen orgs with commas, executeTime is today's date and userid is 1.
        assertEquals("1,2 zzsjt " + DateUtils.format(new Date()) + " 1",
                params.get("orgList") + " " + params.get("category") + " " + params.get("executeTime") + " " + params.get("userid"));
        assertEquals("categorydispatch", job.getCloseCallBack().getActionId());
        assertEquals("tam", list.getFormShowParameter().getAppId());
        DynamicObject task = QueryServiceHelper.queryOne("tctb_task_monitor", "taskname,status,subtaskcount",
                new QFilter[]{new QFilter("taskid", "=", taskId)});
        // Only one sub-task is expected, since org 2's zzsjt row is already "C".
        assertEquals("BatchAccrualTask success 1", task.getString("taskname") + " " + task.getString("status") + " " + task.get("subtaskcount"));
        DynamicObject sub = QueryServiceHelper.queryOne("tctb_task_monitor_detail", "taxorg,status,executor,businessparams",
                new QFilter[]{new QFilter("parentid", "=", taskId)});
        assertEquals("1 success SingleAccrualTask", sub.getString("taxorg") + " " + sub.getString("status") + " " + sub.getString("executor"));
        assertTrue(sub.getString("businessparams"), sub.getString("businessparams").contains("\"category\":\"zzsjt\""));
        // The sub-task params carry the period start of the listing row, which is last month's
        // first day.
        assertTrue(sub.getString("businessparams").contains("\"startdate\":\"" + DateUtils.format(start) + "\""));
    }

    @Test
    public void addAccrualOrgPickerKeepsToPermittedTaxMainOrgs() {
        ListView list = openList();
        list.clickItem("new");
        // With no permission rows saved, all three orgs are offered.
        assertEquals(3, list.getChild("tam_add_accrual").openF7("org").size());
        // A permission row for org 1 on another entity empties the picker.
        TestData.save("perm_userperm", "user", 1L, "org", 1L, "app", "tam", "entity", "other_form", "permitem", "47156aff000000ac");
        assertEquals(0, list.getChild("tam_add_accrual").openF7("org").size());
        for (long org = 2; org <= 3; org++) {
            TestData.save("perm_userperm", "user", 1L, "org", org, "app", "tam", "entity", "itp_draft_query_list", "permitem", "47156aff000000ac");
        }
        // The dialog is opened again before the picker is read, after rows for orgs 2 and 3 are
        // added.
        list.clickItem("new");
        DynamicObjectCollection offered = list.getChild("tam_add_accrual").openF7("org");
        assertEquals(1, offered.size());
        // Only org 2 is offered although rows for both org 2 and org 3 were saved.
        assertEquals(2L, offered.get(0).getLong("id"));
    }

    /**
     * Opens the workflow view bound to one tpo_declare_main_tsd record by its key.
     */
    static FormView openWorkflowView(Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("tam_accrual_wf_view");
        p.setPkId(pk);
        return Host.open(p);
    }

    @Test
    public void workflowViewOpensTheIncomeTaxDraftPageOrTheTaxAccrualBillInTheCurrentForm() {
        Object qysds = TestData.save("tpo_declare_main_tsd", "org", 2L, "templatetype", "draft_qysdsjb", "skssqq", start, "skssqz", end).getPkValue();
        FormShowParameter draft = openWorkflowView(qysds).getShownForms().get(0);
        assertEquals("tccit_draft_qysdsjb", draft.getFormId());
        assertEquals(ShowType.InCurrentForm, draft.getOpenStyle().getShowType());
        // The params are built from the record: org, period bounds and template type, plus
        // draftpurpose "sjjt".
        assertEquals("{draftpurpose=sjjt, orgid=2, skssqq=" + DateUtils.format(start) + ", skssqz=" + DateUtils.format(end)
                + ", templatetype=draft_qysdsjb}", new java.util.TreeMap<>(draft.getCustomParams()).toString());

        // Pairs of template type and expected form; fcs and cztdsys share one form.
        String[][] types = {{"fcs", "tcret_fcs_accrual_draft"}, {"cztdsys", "tcret_fcs_accrual_draft"}, {"yhs", "tcret_yhs_acccrual"},
                {"hjbhs", "tcret_hbs_accrual_draft"}, {"ccs", "tcret_ccs_accrual_draft"}};
        for (String[] type : types) {
            Object id = TestData.save("tpo_declare_main_tsd", "org", 1L, "templatetype", type[0]).getPkValue();
            BillShowParameter bill = (BillShowParameter) openWorkflowView(id).getShownForms().get(0);
            // The template type is the failure message, so a failing pair names itself.
            assertEquals(type[0], type[1], bill.getFormId());
            assertEquals(id, bill.getPkId());
            // Bills open read-only with the record's key inside the current form, with the
            // template type passed as taxtype.
            assertEquals(OperationStatus.VIEW, bill.getStatus());
            assertEquals(ShowType.InCurrentForm, bill.getOpenStyle().getShowType());
            assertEquals(type[0], bill.getCustomParam("taxtype"));
        }
        Object szys = TestData.save("tpo_declare_main_tsd", "org", 1L, "templatetype", "szys").getPkValue();
        // szys has no matching page, so nothing is shown.
        assertTrue("szys opens nothing", openWorkflowView(szys).getShownForms().isEmpty());
    }
}
