/*
 * Tests the draft list tam_draft_bill: the template combos each app offers, which drafts it lists,
 * the refundable-tax column, period search, creating declarations from drafts, and the new and
 * link actions. setUp saves two orgs, four planning (nssb) drafts, one draft with another purpose,
 * and one amount bill per planning draft. Each amount bill shares its draft's primary key and
 * stores its amount in the entry and field of that template, which the list reads to fill
 * taxrefundable.
 */
package kd.taxc.tam.formplugin.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.TestData;

public class TamDraftListPluginTest {

    /**
     * Drafts saved by setUp, kept for selection by pk and for link checks.
     */
    DynamicObject dg1;
    DynamicObject dg2;
    DynamicObject dg3;
    DynamicObject dg4;

    @Before
    public void setUp() {
        TestData.reset();
        TestData.save("bos_org", "id", 1L, "name", "Org A");
        TestData.save("bos_org", "id", 2L, "name", "Org B");
        dg1 = draft("DG1", 1L, "draft_zzsybnsr", "zzs", "2024-01-01", "2024-01-31", "nssb");
        dg2 = draft("DG2", 1L, "draft_zzsxgmnsr", "zzs", "2024-02-01", "2024-02-29", "nssb");
        dg3 = draft("DG3", 2L, "draft_zzsybnsr_ybhz", "zzs", "2024-01-01", "2024-01-31", "nssb");
        dg4 = draft("DG4", 1L, "draft_qysdsjb", "qysdsjb", "2023-10-01", "2023-12-31", "nssb");
        // DG5 has purpose "other" and is never listed; only nssb drafts appear in the assertions.
        draft("DG5", 1L, "draft_zzsybnsr", "zzs", "2024-01-01", "2024-01-31", "other");
        amount("tcvat_query_ybnsr", dg1, "entryentity", "ybtse", "100");
        amount("tcvat_query_ybnsr", dg2, "xgmnsrentryentity", "xgmnsrybtse", "20");
        amount("tcvat_query_ybnsr", dg3, "ybhzentryentity", "ybhzybtse", "3");
        // DG4's bill has no entry rows, which the list shows as zero.
        amount("tccit_seasonal_dg_bill", dg4, "entryentity", "bqybtse", null);
    }

    static DynamicObject draft(String no, long org, String type, String drafttype, String from, String to, String purpose) {
        return TestData.save("tam_draft_bill", "billno", no, "org", org, "templatetype", type, "drafttype", drafttype,
                "startdate", DateUtils.stringToDate(from), "enddate", DateUtils.stringToDate(to), "draftpurpose", purpose);
    }

    static void amount(String entity, DynamicObject draft, String entry, String field, String value) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        // The amount bill takes the draft's pk as its own id, which is how the list pairs them.
        bill.set("id", draft.getPkValue());
        if (value != null) {
            bill.getDynamicObjectCollection(entry).addNew().set(field, new BigDecimal(value));
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    static ListView open(String appId, Object... params) {
        return TestData.openList("tam_draft_bill", appId, params);
    }

    static String combos(ListView v) {
        List<String> values = new ArrayList<>();
        for (ComboItem i : v.getSchemeFilterColumns().get(0).getComboItems()) {
            values.add(i.getValue());
        }
        return values.toString();
    }

    @Test
    public void openShowsTheAppsPlanningDraftsWithTheirRefundableTax() {
        ListView v = open("tcvat");
        assertEquals("[draft_zzsybnsr, draft_zzsxgmnsr, draft_zzsybnsr_yz_zjg, draft_zzsybnsr_ybhz, draft_zzsybnsr_hz_zjg]", combos(v));
        // The tcvat app offers only VAT draft templates, so DG4 (qysdsjb) is absent; rows come
        // newest bill number first.
        assertEquals("[DG3, DG2, DG1]", TestData.column(v, "billno").toString());
        assertEquals("[增值税一般纳税人汇总底稿, 增值税小规模纳税人底稿, 增值税一般纳税人底稿]", TestData.column(v, "templatetype").toString());
        assertEquals("2024-02-01 ~ 2024-02-29", TestData.column(v, "startdate").get(1));
        // The amounts are 3 from ybhzybtse, 20 from xgmnsrybtse and 100 from ybtse.
        assertEquals("[3, 20, 100]", TestData.column(v, "taxrefundable").toString());
        // every app: the quarterly draft without amount rows shows zero
        ListView all = open(null);
        assertEquals("[DG3, DG2, DG1, DG4]", TestData.column(all, "billno").toString());
        assertEquals(BigDecimal.ZERO, TestData.column(all, "taxrefundable").get(3));
        // itp quarterly drafts reuse the tccit templates for the combo and the fixed filter
        assertEquals("[draft_qysdsjb]", combos(open("itp", "drafttype", "qysdsjb")));
        // an upper start-date bound is read on the end date
        all.search(new QFilter("startdate", "<", DateUtils.stringToDate("2024-02-28")));
        assertEquals("[DG3, DG1, DG4]", TestData.column(all, "billno").toString());
    }

    @Test
    public void createsbbOpensOneDeclarePageOrRunsTheBatchDeclareJob() {
        ListView v = open("tcvat");
        v.clickItem("tblcreatesbb");
        assertEquals("[请选择要执行的数据]", v.getTips().toString());
        // One selected draft opens its declare page directly with the org name, the formatted
        // period end and the draft purpose.
        v.selectPks("billlistap", dg1.getPkValue());
        v.clickItem("tblcreatesbb");
        FormShowParameter page = v.getShownForm("tcvat_declare_zzsybnsr");
        assertEquals("Org A", page.getCustomParam("orgname"));
        assertEquals("2024-01-31", page.getCustomParam("skssqz"));
        assertEquals("nssb", page.getCustomParam("draftpurpose"));

        // Two drafts instead start a BatchDeclareTask with two subtasks. Sorted by taxorg, org 1
        // (DG1) comes first, and org 2's parameters carry DG3's start date.
        v.selectPks("billlistap", dg1.getPkValue(), dg3.getPkValue());
        v.clickItem("tblcreatesbb");
        DynamicObject task = QueryServiceHelper.queryOne("tctb_task_monitor", "taskid,taskname,taskclassname,subtaskcount,status", new QFilter[0]);
        assertEquals("BatchDeclareTask", task.getString("taskname"));
        assertEquals("kd.taxc.tam.business.mq.declare.BatchDeclareTask", task.getString("taskclassname"));
        assertEquals(2, task.getInt("subtaskcount"));
        assertEquals("success", task.getString("status"));
        DynamicObjectCollection subs = QueryServiceHelper.query("tctb_task_monitor_detail", "taxorg,executor,executedparams",
                new QFilter[]{new QFilter("parentid", "=", task.getString("taskid"))}, "taxorg");
        assertEquals("1", subs.get(0).getString("taxorg"));
        assertEquals("SingleDeclareTask", subs.get(0).getString("executor"));
        assertTrue(subs.get(1).getString("executedparams").contains("\"startdate\":\"2024-01-01\""));
        // After the batch, the declaration task list opens and a message says the automatic add
        // has run.
        FormView list = v.getChild("tam_declare_bill");
        assertTrue(list instanceof ListView);
        assertEquals("申报表任务列表", list.getFormTitle());
        assertEquals("[系统自动新增程序已执行，请稍后查询申报表任务列表]", v.getMessages().toString());
    }

    @Test
    public void newOpensTheAddDialogAndTheLinkOpensTheDraftPage() {
        ListView v = open("tcvat");
        v.clickItem("tblnew");
        FormView dialog = v.getChild("tam_add_confirm");
        // From the draft list the add dialog runs in draft mode, and its label mentions tax draft
        // forms.
        assertEquals("draft", dialog.getFormShowParameter().getCustomParam("type"));
        assertTrue(dialog.getLabelText("labelap2").contains("纳税申报底稿"));
        // Row 0 is DG3, so the link opens the summary draft page for org 2 with its template type
        // and period start.
        v.clickHyperLink("billlistap", 0, "billno");
        FormShowParameter page = v.getShownForm("tcvat_draft_zzsybnsr_hz");
        assertEquals("2", page.getCustomParam("orgid"));
        assertEquals("draft_zzsybnsr_ybhz", page.getCustomParam("templatetype"));
        assertEquals("2024-01-01", page.getCustomParam("skssqq"));
    }
}
