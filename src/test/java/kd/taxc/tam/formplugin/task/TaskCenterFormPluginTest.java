/*
 * Tests the task centre form on the example's sample data. open() shows the form through the host,
 * and values() and column() turn field values or one list column into a list string, so a whole
 * row of statistics or a column can be compared in one assertion. The tests cover the statistics
 * and progress bars that open shows for this month, the rows and formatted cells of each tab
 * page's list, and reloading on org, month, refresh and tab changes. They also cover the forms
 * that hyperlinks open, with their errors, and the org picker with the statistics limited by user
 * permission.
 */
package kd.taxc.tam.formplugin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.host.Example;
import kd.bos.host.Host;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.TestData;

/**
 * The task centre on the example's data (kd.bos.host.Example.loadSampleData): taxpayer orgs 1 and 2, org 3 no
 * taxpayer; this month's listings: org 1 SBB-001 declared / unpaid 1200.50, org 1 qysdsjb not generated, org 1 xfsjfj
 * (left out), org 2 SBB-002 editing 300, org 2 SBB-003 declared / nopay -50; draft DG-001; accrual listings JT-001
 * (to do), JT-002 (tsd row, no accrual bill, 500), JT-003 (bill JTD-003 posted, 800), JT-004 (bill JTD-004 unposted, 200).
 */
public class TaskCenterFormPluginTest {

    /**
     * Field keys of the declare statistics in the order the tests expect them; values() reads them
     * in this order, so the expected strings list the numbers in the same order.
     */
    private static final String[] DECLARE_STATS = {"nsztsl", "sbbsl", "wss", "yss", "yjk", "wjk", "yjznj"};
    /**
     * Field keys of the accrual statistics, read in the same way for the accrual tab.
     */
    private static final String[] ACCRUAL_STATS = {"nsztsl2", "jtdgsl", "yjt", "wjt", "yrz", "wrz", "yjtsj"};

    @Before
    public void setUp() {
        // Clears the stored test data before the sample is loaded, so rows saved by one test do
        // not reach the next.
        TestData.reset();
        Example.loadSampleData();
    }

    static FormView open() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tam_task_center");
        return Host.open(p);
    }

    /**
     * Collects each field's value in argument order and returns the list's toString, for example
     * "[2, 4, 1]".
     */
    static String values(FormView v, String... fields) {
        List<Object> list = new ArrayList<>();
        for (String f : fields) {
            list.add(v.getValue(f));
        }
        return list.toString();
    }

    /**
     * Reads one column from every row the list control shows, in row order; an empty list gives
     * "[]".
     */
    static String column(FormView v, String listKey, String column) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : v.getListRows(listKey)) {
            list.add(row.get(column));
        }
        return list.toString();
    }

    /**
     * Today plus one calendar month, used to pick a month with no sample listings.
     */
    static Date nextMonth() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        return c.getTime();
    }

    @Test
    public void openShowsThisMonthsStatisticsAndTheButtonsOfTheFirstPage() {
        FormView v = open();

        // The declare date defaults to today, compared by formatted date only so the time of day
        // does not matter.
        assertEquals(DateUtils.format(new Date()), DateUtils.format((Date) v.getValue("declaredate")));
        // only positive amounts are due; generated = listing rows not "nodata"; nopay counts as paid
        assertEquals("[2, 4, 1, 3, 1, 1, 1500.50]", values(v, DECLARE_STATS));
        // The expected 75 and 25 are 3 declared rows and 1 paid row out of the 4 counted in sbbsl.
        assertEquals(75, v.getPercent("progressbarap1"));
        assertEquals(25, v.getPercent("progressbarap"));
        assertEquals(2, v.getValue("nsztsl2"));
        assertTrue(v.isVisible("sjjs") && v.isVisible("wsssjtb"));
        assertFalse(v.isVisible("submit") || v.isVisible("sjjt") || v.isVisible("currencyfield"));

        // Switching to the accrual tab must swap both the statistics and the visible toolbar and
        // date field.
        v.selectTab("tabap1", "sjjt1");

        assertEquals(DateUtils.format(new Date()), DateUtils.format((Date) v.getValue("accrualdate")));
        // 1500 is the accrual amounts 500 + 800 + 200 of JT-002, JT-003 and JT-004; jtwcl 75 is 3
        // of 4 and rzwcl 50 is 1 posted of 2 bills.
        assertEquals("[2, 4, 3, 1, 1, 1, 1500]", values(v, ACCRUAL_STATS));
        assertEquals(75, v.getPercent("jtwcl"));
        assertEquals(50, v.getPercent("rzwcl"));
        assertTrue(v.isVisible("sjjt") && v.isVisible("accrualdate"));
        assertFalse(v.isVisible("sjjs") || v.isVisible("declaredate"));
    }

    @Test
    public void eachListShowsTheRowsOfItsPageWithFormattedCells() {
        FormView v = open();
        // One millisecond before the first day of this month is the last moment of last month; the
        // expected period runs from that month's first day to this end.
        Date end = new Date(DateUtils.getFirstDateOfMonth(new Date()).getTime() - 1);
        String period = DateUtils.format(DateUtils.getFirstDateOfMonth(end)) + " ~ " + DateUtils.format(end);

        assertEquals("[qysdsjb]", column(v, "billlistap", "templatetype"));
        assertEquals("[" + period + "]", column(v, "billlistap", "skssqq"));
        assertEquals("[DG-001]", column(v, "billlistap8", "billno"));
        assertEquals("[" + period + "]", column(v, "billlistap8", "startdate"));
        assertEquals("[1200.50]", column(v, "billlistap8", "taxrefundable"));
        assertEquals("[SBB-002]", column(v, "billlistap1", "billno"));
        assertEquals("[增值税小规模纳税人申报表]", column(v, "billlistap1", "type"));
        assertEquals("[SBB-001]", column(v, "billlistap2", "billno"));
        assertEquals("[SBB-003]", column(v, "billlistap3", "billno"));
        // Clearing the date must empty every declare list and zero every statistic except nsztsl,
        // which stays 2 because it counts taxpayer orgs, not listings.
        v.enterValue("declaredate", null);

        assertEquals("[2, 0, 0, 0, 0, 0, 0.00]", values(v, DECLARE_STATS));
        for (String list : new String[]{"billlistap", "billlistap8", "billlistap1", "billlistap2", "billlistap3"}) {
            assertTrue(list, v.getListRows(list).isEmpty());
        }
        // Each entry is the tab page to select, its list key and the bill numbers that list must
        // show on that page.
        String[][] accrualPages = {{"wsstabpageap2", "billlistap4", "[JT-001]"}, {"wsbtabpageap2", "billlistap5", "[JT-002]"},
                {"wjktabpageap2", "billlistap6", "[JTD-004]"}, {"ywctabpageap2", "billlistap7", "[JTD-003]"}};
        v.selectTab("tabap1", "sjjt1");
        for (String[] page : accrualPages) {
            v.selectTab("tabap5", page[0]);
            assertEquals(page[1], page[2], column(v, page[1], "billno"));
        }
        assertEquals("[" + period + "]", column(v, "billlistap5", "skssqq"));

        // Clearing the accrual date empties the posted list and zeroes the accrual statistics
        // except the org count, which stays 2.
        v.enterValue("accrualdate", null);
        assertTrue(v.getListRows("billlistap7").isEmpty());
        assertEquals("[2, 0, 0, 0, 0, 0, 0]", values(v, ACCRUAL_STATS));
    }

    @Test
    public void orgMonthRefreshAndTabSelectionReloadListsAndStatistics() {
        FormView v = open();

        v.enterValue("org", new Object[]{2L});
        // For org 2 alone: 1 taxpayer org, SBB-002 and SBB-003 generated, both declared, SBB-003
        // counted as paid, and only SBB-002's 300 due.
        assertEquals("[1, 2, 0, 2, 1, 0, 300.00]", values(v, DECLARE_STATS));
        assertEquals("[SBB-002]", column(v, "billlistap1", "billno"));
        assertEquals("[]", column(v, "billlistap2", "billno"));

        // The load count before the change lets the test prove that a date change within the same
        // month skips the reload.
        int loads = v.<BillList>getControl("billlistap1").getLoadCount();
        Calendar sameMonth = Calendar.getInstance();
        // Picks day 2 when today is the 1st and day 1 otherwise, so the new date always differs
        // from today but stays in this month.
        sameMonth.set(Calendar.DAY_OF_MONTH, sameMonth.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        v.enterValue("declaredate", sameMonth.getTime());
        assertEquals("another day of the same month does not reload", loads, v.<BillList>getControl("billlistap1").getLoadCount());

        v.enterValue("declaredate", nextMonth());
        assertEquals("[1, 0, 0, 0, 0, 0, 0.00]", values(v, DECLARE_STATS));
        assertEquals("[]", column(v, "billlistap1", "billno"));

        // Adds a not-generated listing for org 2 next month; the view does not show it until
        // refresh is clicked.
        TestData.save("bdtaxr_taxable_listing", "org", 2L, "month", DateUtils.getFirstDateOfMonth(nextMonth()),
                "taxationsys", 1L, "taxareagroup", 1L, "sbbcategory", "zzs", "templatetype", "zzsxgmnsr", "declarestatus", "nodata");
        v.click("refreshbtn");
        assertEquals("[1, 1, 1, 0, 0, 0, 0.00]", values(v, DECLARE_STATS));
        assertEquals("[zzsxgmnsr]", column(v, "billlistap", "templatetype"));

        // Selecting the unpaid page of the outer tab must also switch the inner tab4 to its
        // matching page and show the pay toolbar.
        v.selectTab("tabap3", "wjktabpageap");
        assertEquals("wjktabpageap1", v.<Tab>getControl("tabap4").getCurrentTab());
        assertTrue(v.isVisible("pay") && v.isVisible("btn_directpay") && v.isVisible("invalid"));
        assertFalse(v.isVisible("sjjs") || v.isVisible("submit"));
    }

    @Test
    public void hyperlinksOpenTheirPages() {
        FormView v = open();

        // The bill number link opens the declare form named after the row's template type, with
        // the bill number as a custom param.
        v.clickHyperLink("billlistap1", 0, "billno");
        FormShowParameter p = v.getShownForms().get(0);
        assertEquals("tcvat_declare_zzsxgmnsr", p.getFormId());
        assertEquals("SBB-002", p.getCustomParam("billno"));
        v.clickHyperLink("billlistap1", 0, "riskcontent");
        // The risk link passes the row's id as a string sbbid.
        assertEquals(String.valueOf(v.getListRows("billlistap1").get(0).get("id")),
                v.getShownForm("bdtaxr_declare_risk").getCustomParam("sbbid"));
        v.clickHyperLink("billlistap2", 0, "riskcontent");
        // Only the two forms opened above exist, so the risk cell of billlistap2 opened nothing.
        assertEquals("a normal risk cell has no link", 2, v.getShownForms().size());

        v.clickHyperLink("billlistap8", 0, "billno");
        assertEquals("draft_zzsybnsr", v.getShownForm("tcvat_draft_zzsybnsr").getCustomParam("templatetype"));
        v.clickHyperLink("billlistap8", 0, "sbbno");
        assertEquals("SBB-001", v.getShownForm("tcvat_declare_zzsybnsr").getCustomParam("billno"));

        v.selectTab("tabap1", "sjjt1");
        v.selectTab("tabap5", "wsbtabpageap2");
        v.clickHyperLink("billlistap5", 0, "billno");
        assertEquals("JT-002", v.getShownForm("tcvat_draft_zzsjt").getCustomParam("billno"));
        v.selectTab("tabap5", "ywctabpageap2");
        v.clickHyperLink("billlistap7", 0, "billno");
        assertEquals(v.getListRows("billlistap7").get(0).get("id"),
                ((BillShowParameter) v.getShownForm("itp_proviston_taxes")).getPkId());
        v.clickHyperLink("billlistap7", 0, "entitynumber");
        // getShownForms keeps every form opened so far, so the last entry is the one this click
        // opened.
        FormShowParameter draft = v.getShownForms().get(v.getShownForms().size() - 1);
        assertEquals("tcvat_draft_zzsjt", draft.getFormId());
        assertEquals("JT-003", draft.getCustomParam("billno"));
        // a bill whose entity type is another declare main table opens the draft kept in that table
        DynamicObject table = TestData.save("bos_entityobject", "number", "tcvat_declare_main_tsd");
        TestData.save("tcvat_declare_main_tsd", "billno", "JT-003", "org", 1L);
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(v.getListRows("billlistap7").get(0).get("id"), "itp_proviston_taxes");
        bill.set("entitytype", table.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{bill});
        v.clickHyperLink("billlistap7", 0, "entitynumber");
        // The draft found in that table belongs to org 1, which arrives as the string "1".
        assertEquals("1", v.getShownForms().get(v.getShownForms().size() - 1).getCustomParam("orgid"));

        DynamicObject tsd = BusinessDataServiceHelper.loadSingle("tpo_declare_main_tsd",
                "id,templatetype", new QFilter[]{new QFilter("billno", "=", "JT-002")});
        // A template type with no form to open must give an error instead of opening a page.
        tsd.set("templatetype", "unknown");
        SaveServiceHelper.save(new DynamicObject[]{tsd});
        v.selectTab("tabap5", "wsbtabpageap2");
        v.clickHyperLink("billlistap5", 0, "billno");
        assertEquals("[当前数据模板编码【unknown】不支持跳转！]", v.getErrors().toString());
        // a bill whose draft no longer exists
        for (String entity : new String[]{"tpo_declare_main_tsd", "tcvat_declare_main_tsd"}) {
            DeleteServiceHelper.delete(entity, new QFilter[]{new QFilter("billno", "=", "JT-003")});
        }
        v.selectTab("tabap5", "ywctabpageap2");
        v.clickHyperLink("billlistap7", 0, "entitynumber");
        // getErrors keeps earlier errors, so the list now holds the template error followed by the
        // missing-draft error.
        assertEquals("[当前数据模板编码【unknown】不支持跳转！, 您要读取的计提底稿任务数据在系统中不存在，可能已经被删除。]", v.getErrors().toString());
    }

    @Test
    public void orgPickerOffersPermittedTaxpayerOrgsAndStatisticsFollowThePermission() {
        FormView v = open();
        // Without permission rows every taxpayer org is offered; org 3 is never offered because it
        // is no taxpayer.
        assertEquals("[1, 2]", column(v.openF7("org"), "id"));

        // A permission for another form must not count for the task centre, so the picker offers
        // nothing.
        TestData.save("perm_userperm", "user", 1L, "org", 1L, "app", "tam", "entity", "other_form", "permitem", "47150e89000000ac");
        assertEquals("[]", column(v.openF7("org"), "id"));
        TestData.save("perm_userperm", "user", 1L, "org", 2L, "app", "tam", "entity", "tam_task_center", "permitem", "47150e89000000ac");
        TestData.save("perm_userperm", "user", 1L, "org", 3L, "app", "tam", "entity", "tam_task_center", "permitem", "47150e89000000ac");
        // Org 3 has a permission row too, but only org 2 is offered, being the only permitted
        // taxpayer org.
        assertEquals("[2]", column(v.openF7("org"), "id"));

        // A freshly opened view uses the same permission, so its statistics are those of org 2
        // alone.
        FormView restricted = open();
        assertEquals("[1, 2, 0, 2, 1, 0, 300.00]", values(restricted, DECLARE_STATS));
    }

    /**
     * Same as the list form of column(), but for picker rows held in a DynamicObjectCollection.
     */
    static String column(DynamicObjectCollection rows, String field) {
        List<Object> list = new ArrayList<>();
        for (DynamicObject row : rows) {
            list.add(row.get(field));
        }
        return list.toString();
    }
}
