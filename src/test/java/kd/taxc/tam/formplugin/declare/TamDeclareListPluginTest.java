/*
 * Tests the declaration list form tam_declare_bill against in-memory fixtures: filters and combos,
 * cell formatting, period search, toolbar operations, paying, voiding and correcting, locks,
 * export, import and links. Each test rebuilds its data from scratch, with org 1 and tcvat_nsrxx
 * rows created by declare. It opens the list through open, selects rows and clicks a toolbar item
 * through op, then asserts on list columns, tips, errors, confirms, shown forms and persisted
 * rows. Dialogs are answered through the view, so a call such as answerConfirm or closeShown must
 * come after the click that raised the dialog.
 */
package kd.taxc.tam.formplugin.declare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.TestData;

public class TamDeclareListPluginTest {

    @Before
    public void setUp() {
        // reset wipes all saved data, so rows from an earlier test cannot leak into the column
        // assertions below.
        TestData.reset();
        TestData.save("bos_org", "id", 1L, "name", "Org A");
    }

    /** A declared, unpaid tcvat_nsrxx row of org 1 for January 2024 unless more says otherwise. */
    static DynamicObject declare(String billno, String type, Object... more) {
        // The defaults come first and more is appended after them, so a later pair for the same
        // key replaces its default; cellsAreFormattedPerColumn relies on this when it moves SB2's
        // skssqz to 2024-03-31.
        List<Object> v = new ArrayList<>(Arrays.asList("billno", billno, "org", 1L, "type", type, "skssqq", date("2024-01-01"),
                "skssqz", date("2024-01-31"), "billstatus", "A", "declarestatus", "declared", "paystatus", "unpaid"));
        v.addAll(Arrays.asList(more));
        return TestData.save("tcvat_nsrxx", v.toArray());
    }

    static java.util.Date date(String s) {
        // Strings are in yyyy-MM-dd form, the same form DateUtils.format produces in the
        // assertions.
        return DateUtils.stringToDate(s);
    }

    static ListView open(String appId, Object... params) {
        // A null appId opens the form with no app id; params alternate custom param name and
        // value.
        return TestData.openList("tam_declare_bill", appId, params);
    }

    /**
     * Renders the items as value, or value:caption when captions is true, in list toString form,
     * e.g. "[zzsybnsr:增值税一般纳税人申报表, ...]".
     */
    static String combos(FilterColumn c, boolean captions) {
        List<String> values = new ArrayList<>();
        for (ComboItem i : c.getComboItems()) {
            values.add(i.getValue() + (captions ? ":" + i.getCaption().getLocaleValue() : ""));
        }
        return values.toString();
    }

    static void op(ListView v, String item, DynamicObject... rows) {
        Object[] pks = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            pks[i] = rows[i].getPkValue();
        }
        // With no rows the selection is empty, which is how the tests reach the nothing-selected
        // tips.
        v.selectPks("billlistap", pks);
        v.clickItem(item);
    }

    @Test
    public void customParamsLimitTheTypesAndPresetTheTypeFilter() {
        declare("SB1", "zzsybnsr");
        declare("SB2", "ccxws");
        declare("SB3", "qysdsjb");
        // taxtype limits the offered types to zzsybnsr and ccxws (the space after the comma is
        // tolerated), and querytype presets the type filter to zzsybnsr as a required field.
        ListView v = open(null, "taxtype", "zzsybnsr, ccxws", "querytype", "zzsybnsr", "nolimit", "false");
        CommonFilterColumn type = (CommonFilterColumn) v.getCommonFilterColumns().get(0);
        assertEquals("zzsybnsr", type.getDefaultValue());
        assertTrue(type.isMustInput());
        assertEquals("[zzsybnsr:增值税一般纳税人申报表, ccxws:财产和行为税合并申报表]", combos(type, true));
        assertEquals(combos(type, true), combos(v.getSchemeFilterColumns().get(0), true));
        // On opening, only the preset type is listed. A plain search then adds SB2, but SB3
        // (qysdsjb) stays out because it is not among the taxtype types.
        assertEquals("[SB1]", TestData.column(v, "billno").toString());
        v.search();
        assertEquals("[SB2, SB1]", TestData.column(v, "billno").toString());
    }

    @Test
    public void appIdSelectsTheTemplatesOfItsTax() {
        declare("SB1", "zzsybnsr");
        declare("SB2", "qysdsjb");
        declare("SB3", "qysdsnb");
        ListView yj = open("tccit_yj");
        // The tccit_yj app lists only SB2 (qysdsjb); SB1 and SB3 belong to other taxes.
        assertEquals("[SB2]", TestData.column(yj, "billno").toString());
        assertEquals("[qysdsjb, qysds_hdzs_jb]", combos(yj.getSchemeFilterColumns().get(0), false));
        // querytype switches the combos only when the form has an app id; setFilter still keeps the app's types
        ListView both = open("tccit_yj", "querytype", "qysdsnb");
        assertEquals("[qysdsnb, qysds_hdzs_nb, qysdsnb_fzjg]", combos(both.getCommonFilterColumns().get(0), false));
        // The combos offer annual types while the app filter keeps the quarterly ones, so no row
        // satisfies both.
        assertEquals("[]", TestData.column(both, "billno").toString());
        // the appid custom param serves when the form has no app id; setFilter adds nothing then
        ListView custom = open(null, "appid", "tccit_hj");
        assertEquals(combos(both.getCommonFilterColumns().get(0), false), combos(custom.getCommonFilterColumns().get(0), false));
        // tccit_hj's types include qysdsnb, so SB3 is the one row shown.
        assertEquals("[SB3]", TestData.column(custom, "billno").toString());
    }

    @Test
    public void cellsAreFormattedPerColumn() {
        // SB1 keeps its own taxtype "VAT". SB2's "x" and SB4's "z" are replaced by their
        // template's display name, and SB3's FR0001 type shows "-" in the taxtype column.
        declare("SB1", "zzsybnsr", "taxtype", "VAT", "riskcontent", "normal", "bqybtse", BigDecimal.ONE);
        DynamicObject water = declare("SB2", "szys_a", "skssqz", date("2024-03-31"), "taxtype", "x", "riskcontent", "high");
        // szys_a takes its amount from the entry's ybtse rather than the head's bqybtse; 1234.5 is
        // shown as "1,234.50".
        water.getDynamicObjectCollection("entryentity").addNew().set("ybtse", new BigDecimal("1234.5"));
        SaveServiceHelper.save(new DynamicObject[]{water});
        declare("SB3", "FR0001", "taxtype", "y");
        declare("SB4", "yhs", "taxtype", "z");
        ListView v = open(null);
        // The list shows rows newest bill number first, so index 0 is SB4 and index 3 is SB1.
        assertEquals("[印花税计提底稿, -, 水资源税申报表(A类), VAT]", TestData.column(v, "taxtype").toString());
        assertEquals("[印花税计提底稿, 资产负债表, 水资源税申报表(A类), 增值税一般纳税人申报表]", TestData.column(v, "type").toString());
        assertEquals(TestData.column(v, "type"), TestData.column(v, "fseq"));
        // Index 2 is SB2: the period column joins skssqq and skssqz as "start ~ end".
        assertEquals("2024-01-01 ~ 2024-03-31", TestData.column(v, "skssqq").get(2));
        assertEquals("[null, null, 1,234.50, 1]", TestData.column(v, "bqybtse").toString());
        // Row 3 (SB1, risk "normal") loses the riskcontent link, while row 2 (SB2, risk "high")
        // keeps every link.
        assertEquals("[riskcontent]", v.getMainList().getNoLinkKeys(3).toString());
        assertTrue(v.getMainList().getNoLinkKeys(2).isEmpty());
    }

    @Test
    public void searchCachesThePeriodAndReadsItsUpperBoundOnThePeriodEnd() {
        declare("SB1", "zzsybnsr");
        declare("SB2", "zzsybnsr", "skssqz", date("2024-03-31"));
        declare("SB3", "zzsybnsr", "skssqq", date("2023-12-01"), "skssqz", date("2023-12-31"));
        ListView v = open(null);
        // The filter asks for skssqq in [2024-01-01, 2024-02-01). SB3 fails the lower bound. SB2
        // starts in range, but the upper bound is applied to skssqz, and 2024-03-31 is not before
        // 2024-02-01.
        v.search(new QFilter("skssqq", ">=", date("2024-01-01")).and("skssqq", "<", date("2024-02-01")));
        assertEquals("[SB1]", TestData.column(v, "billno").toString());
        // The page cache keeps the searched period as "[startMillis,endMillis]".
        assertEquals("[" + date("2024-01-01").getTime() + "," + date("2024-02-01").getTime() + "]", v.getPageCache().get("skssqq"));
    }

    @Test
    public void operationsReportSuccessOrTheirFailures() {
        DynamicObject vat = declare("SB1", "zzsybnsr", "billstatus", "B");
        DynamicObject fr = declare("SB2", "FR0001", "billstatus", "B");
        ListView v = open(null);
        op(v, "tblapply");
        assertEquals("[请先选择需要提交的记录]", v.getTips().toString());
        // The load count is taken before the operation to show that a successful cancelapply
        // reloads the list exactly once.
        int loads = v.getMainList().getLoadCount();
        op(v, "tblcancelapply", vat);
        assertEquals("[操作成功]", v.getSuccesses().toString());
        assertEquals(loads + 1, v.getMainList().getLoadCount());
        op(v, "tblpay", fr);
        assertEquals("[财务报表不涉及缴款]", v.getErrors().toString());
        // A financial-report (FR0001) row is refused before the pay-date dialog would open.
        assertEquals(null, v.getShownForm("bdtaxr_paydate_confirm"));
        // two failed lines (status B cannot be submitted again) come back as one modal result
        op(v, "tblsubmit", vat, fr);
        // Both failure lines are joined with the platform line separator into one message, so
        // splitting on it yields two parts.
        assertEquals(2, v.getOperationResults().get(0).getMessage().split(System.getProperty("line.separator")).length);
        assertEquals(ShowType.Modal, v.getFormShowParameter().getOpenStyle().getShowType());
    }

    @Test
    public void payAsksThePayDateAndPaysTheSelectedDeclarations() {
        DynamicObject vat = declare("SB1", "zzsybnsr");
        ListView v = open(null);
        op(v, "tblpay", vat);
        // Closing the pay-date dialog with no date leaves the row unpaid, as the next assertion
        // checks.
        v.closeShown("bdtaxr_paydate_confirm", null);
        assertEquals("unpaid", BusinessDataServiceHelper.loadSingle(vat.getPkValue(), "tcvat_nsrxx").getString("paystatus"));
        op(v, "tblpay", vat);
        // Returning a date marks the row paid with that date and payer "1", writes a
        // bdtaxr_pay_record keyed by sbbid, and sends a message carrying the date to
        // taxc.common.declare.taxableList.
        v.closeShown("bdtaxr_paydate_confirm", date("2024-02-10"));
        DynamicObject paid = BusinessDataServiceHelper.loadSingle(vat.getPkValue(), "tcvat_nsrxx");
        assertEquals("2024-02-10", DateUtils.format(paid.getDate("paydate")));
        assertEquals("1", paid.getString("payer"));
        assertEquals("paid", paid.getString("paystatus"));
        DynamicObject record = QueryServiceHelper.queryOne("bdtaxr_pay_record", "paydate",
                new QFilter[]{new QFilter("sbbid", "=", vat.getString("id"))});
        assertEquals("2024-02-10", DateUtils.format(record.getDate("paydate")));
        MQFactory.Message sent = MQFactory.get().getMessages().get(0);
        assertEquals("taxc.common.declare.taxableList", sent.getQueue());
        assertTrue(String.valueOf(sent.getBody()).contains("2024-02-10"));
        assertEquals("[操作成功]", v.getSuccesses().toString());
    }

    @Test
    public void invalidAndRectifyCheckTheDeclarationThenAskForTheReason() {
        DynamicObject vat = declare("SB1", "zzsybnsr");
        DynamicObject cit = declare("SB2", "qysdsjb");
        DynamicObject editing = declare("SB3", "ccxws", "declarestatus", "editing");
        ListView v = open(null);
        // Three refusals in order: invalid needs exactly one row, rectify does not support
        // qysdsjb, and invalid needs a declared row, which the editing row is not.
        op(v, "tblinvalid", vat, cit);
        op(v, "tblrectify", cit);
        op(v, "tblinvalid", editing);
        assertEquals("[只能选择一条数据作废申报。, 当前申报表类型暂不支持“更正申报”及“作废申报”。, 申报表尚未申报成功，不能作废申报。]",
                v.getErrors().toString());
        // Rectify first asks a Yes/No confirm; Yes opens bdtaxr_declare_msg_input with the
        // caption, input type rectify and the row's pk.
        op(v, "tblrectify", vat);
        assertEquals(MessageBoxOptions.YesNo, v.getConfirms().get(0).options);
        v.answerConfirm(MessageBoxResult.Yes);
        FormShowParameter input = v.getShownForm("bdtaxr_declare_msg_input");
        assertEquals("更正申报", input.getCustomParam("customCaption"));
        assertEquals("rectify", input.getCustomParam("inputType"));
        assertEquals(vat.getPkValue(), input.getCustomParam("pkid"));
        v.getChild("bdtaxr_declare_msg_input").closeWith(null);
        assertTrue("closing the reason form runs nothing", v.getSuccesses().isEmpty());

        op(v, "tblinvalid", vat);
        v.answerConfirm(MessageBoxResult.Yes);
        // The load count is read before the reason is confirmed, so the later greater-than check
        // proves that btnok reloaded the list.
        int loads = v.getMainList().getLoadCount();
        FormView reason = v.getChild("bdtaxr_declare_msg_input");
        reason.enterValue("msg", "wrong period");
        reason.click("btnok");
        assertTrue(reason.isClosed());
        assertEquals("[操作成功]", v.getSuccesses().toString());
        assertTrue(v.getMainList().getLoadCount() > loads);
    }

    @Test
    public void lockedDeclarationsAreNeitherSubmittedNorDeleted() {
        TestData.save("bos_user", "id", 7L, "name", "Ann");
        DynamicObject a = declare("SB1", "zzsybnsr");
        DynamicObject b = declare("SB2", "zzsybnsr");
        DynamicObject free = declare("SB3", "zzsybnsr");
        // Data locks held by user 7 on SB1 and SB2; SB3 has none.
        TestData.save("bos_datalock", "objectid", a.getString("id"), "user", 7L);
        TestData.save("bos_datalock", "objectid", b.getString("id"), "user", 7L);
        ListView v = open(null);
        op(v, "tblsubmit", a);
        // Submitting a locked row gives a tip naming the lock holder and the bill number.
        assertTrue(v.getTips().get(0).startsWith("Ann正在编辑SB1记录"));
        op(v, "tbldel", a, b);
        // Deleting locked rows ends in a "操作失败" confirm with no success, and SB1 keeps billstatus
        // A afterwards.
        assertEquals("操作失败", v.getConfirms().get(0).message);
        assertTrue(v.getSuccesses().isEmpty());
        op(v, "tbldel", free);
        // Deleting the unlocked SB3 removes it; SB1 and SB2 remain.
        assertEquals("[SB2, SB1]", TestData.column(v, "billno").toString());
        assertEquals("A", BusinessDataServiceHelper.loadSingle(a.getPkValue(), "tcvat_nsrxx").getString("billstatus"));
    }

    @Test
    public void exportWritesTheVisibleSheetsOfTheDeclaration() {
        DynamicObject template = TestData.save("bdtaxr_template_main", "type", "zzsybnsr", "name", "VAT");
        String tid = template.getString("id");
        DynamicObject vat = declare("SB1", "zzsybnsr", "templateid", tid);
        TestData.save("bdtaxr_declare_cellvalue", "sbbid", vat.getString("id"), "templateid", tid, "sheet", "s1", "cellkey", "A1", "value", "10");
        TestData.save("bdtaxr_declare_cellvalue", "sbbid", vat.getString("id"), "templateid", tid, "sheet", "s2", "cellkey", "B2", "value", "20");
        // Hiding sheet s2 for type zzsybnsr keeps B2 out of the export.
        TestData.save("bdtaxr_report_hide", "templatetype", "zzsybnsr", "sheet", "s2");
        ListView v = open(null);
        op(v, "tblexport", vat);
        String url = v.getOpenedUrls().get(0);
        byte[] file = ((CacheFactory.MemoryTempFileCache) CacheFactory.getCommonCacheFactory().getTempFileCache()).getBytes(url);
        // The file is text: the template name, a header line, then one "sheet,cell,value" line per
        // visible cell, here only s1,A1,10.
        assertEquals("VAT\nsheet,cell,value\ns1,A1,10\n", new String(file, StandardCharsets.UTF_8));
        // The export also records a temp-file permission tying the url to tam_declare_bill, and an
        // operation log line naming the bill number.
        DynamicObject perm = QueryServiceHelper.queryOne("bdtaxr_tempfile_perm", "url,entity", new QFilter[0]);
        assertEquals(url, perm.getString("url"));
        assertEquals("tam_declare_bill", perm.getString("entity"));
        assertEquals("编号为SB1的申报表,引出成功",
                QueryServiceHelper.queryOne("bdtaxr_operation_log", "description", new QFilter[0]).getString("description"));
        // no saved template: the configured one is used
        DynamicObject configured = declare("SB4", "zzsybnsr");
        v.refresh();
        op(v, "tblexport", configured);
        // The configured template still yields a file, so a second url is opened.
        assertEquals(2, v.getOpenedUrls().size());
        // refused: no declaration, several declarations, a zero declaration, no template
        DynamicObject a = declare("SB2", "zzsybnsr", "zerodeclare", true);
        DynamicObject b = declare("SB3", "ccxws");
        v.refresh();
        // Empty and multi-row selections give the same tip, while the zero declaration and the
        // ccxws row without a template give errors; none of the four opens a url.
        op(v, "tblexport");
        op(v, "tblexport", a, b);
        op(v, "tblexport", a);
        op(v, "tblexport", b);
        assertEquals("[暂不支持导出多份申报表，请选择一条申报记录再操作导出, 暂不支持导出多份申报表，请选择一条申报记录再操作导出]", v.getTips().toString());
        assertEquals("[当前选择的申报表为核定零申报表，不支持引出, 导出失败，模板不存在]", v.getErrors().toString());
        assertEquals(2, v.getOpenedUrls().size());
    }

    @Test
    public void importOpensItsDialogNewTheAddDialogAndLinksThePageOrTheRisks() {
        DynamicObject vat = declare("SB1", "qysdsjb", "riskcontent", "high");
        ListView v = open("tccit_yj");
        v.clickItem("tblimport");
        // The import dialog gets source "declare" and the app's template types, and an operation
        // log entry named "引入" is written.
        FormShowParameter dialog = v.getShownForm("bdtaxr_import_dialog_new");
        assertEquals("declare", dialog.getCustomParam("source"));
        assertEquals("[qysdsjb, qysds_hdzs_jb]", String.valueOf(dialog.getCustomParam("templatetypelist")));
        assertEquals("引入", QueryServiceHelper.queryOne("bdtaxr_operation_log", "opname", new QFilter[0]).getString("opname"));
        v.clickItem("new");
        // new opens the add dialog in declare mode, and its label mentions tax declaration forms.
        assertEquals("declare", v.getChild("tam_add_confirm").getFormShowParameter().getCustomParam("type"));
        assertTrue(v.getChild("tam_add_confirm").getLabelText("labelap1").contains("纳税申报表"));
        // The skssqq link opens the type's declare page (tccit_declare_qysdsjb) with the row id;
        // the riskcontent link opens the risk page with it as sbbid.
        v.clickHyperLink("billlistap", 0, "skssqq");
        assertEquals(vat.getString("id"), v.getShownForm("tccit_declare_qysdsjb").getCustomParam("id"));
        v.clickHyperLink("billlistap", 0, "riskcontent");
        assertEquals(vat.getString("id"), v.getShownForm("bdtaxr_declare_risk").getCustomParam("sbbid"));
        v.clickHyperLink("billlistap", 0, "billno");
        assertEquals(4, v.getShownForms().size());
    }
}
