/*
 * Tests the declaration progress report form and its query plugin on seeded orgs, tax categories,
 * template types and taxable listing rows. open() sets the report form id and opens the form;
 * rows() flattens the shown rows into comparable text. The cases are: default filters set from
 * permissions; grouped results with total rows; board percentages, wizard stages and the filter
 * summary; opening preset from custom parameters; refusal without a month or permitted orgs; the
 * query plugin's filter checks; the declaration hyperlink; and the org F7.
 */
package kd.taxc.tam.formplugin.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.StepsOption;
import kd.bos.host.Host;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tam.TestData;
import kd.taxc.tam.common.enums.WizardapEnum;

public class SsbProcessQueryRptPluginTest {

    static final String REPORT = "tam_sbb_process_query";

    /**
     * A malformed date text is a setup error and is rethrown as IllegalArgumentException.
     */
    static Date day(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Orgs 1..3, tax types 1 (VAT) and 2 (CIT), and listing rows of May 2024 (plus one of April). */
    static void data() {
        TestData.reset();
        TestData.save("bos_org", "id", 1L, "number", "HQ", "name", "总部");
        TestData.save("bos_org", "id", 2L, "number", "BR", "name", "分公司");
        TestData.save("bos_org", "id", 3L, "number", "OT", "name", "其他");
        TestData.save("bd_taxcategory", "id", 1L, "number", "zzs", "name", "增值税", "status", "C", "enable", "1");
        TestData.save("bd_taxcategory", "id", 2L, "number", "qysds", "name", "企业所得税", "status", "C", "enable", "1");
        TestData.save("bdtaxr_template_type", "id", 31L, "number", "zzsybnsr", "name", "增值税一般纳税人申报表");
        TestData.save("bdtaxr_template_type", "id", 32L, "number", "qysdsjb", "name", "企业所得税季报");
        listing(1L, 1L, "2024-05-01", "nodata", "unpaid", null);
        listing(2L, 1L, "2024-05-01", "nodata", "unpaid", null);
        listing(1L, 1L, "2024-05-01", "declared", "paid", "SBB001");
        listing(1L, 2L, "2024-05-01", "editing", "unpaid", null);
        listing(3L, 1L, "2024-05-01", "declared", "paid", null);
        listing(1L, 1L, "2024-04-01", "declared", "paid", null);
    }

    /**
     * Each row spans the 1st to the 28th of its month, e.g. "2024-05-01" keeps "2024-05-" and
     * appends "28"; all rows use template type zzsybnsr.
     */
    static void listing(long org, long taxType, String month, String declare, String pay, String sbbno) {
        TestData.save("bdtaxr_taxable_listing", "org", org, "taxcatetory", taxType, "month", day(month),
                "skssqq", day(month), "skssqz", day(month.substring(0, 8) + "28"), "declarestatus", declare,
                "paystatus", pay, "templatetype", "zzsybnsr", "sbbno", sbbno, "taxationsys", 1L, "taxareagroup", 1L);
    }

    /**
     * Reads a multi-basedata value as the ids of its entries, in stored order.
     */
    static List<Long> ids(Object mulBasedata) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : (DynamicObjectCollection) mulBasedata) {
            ids.add(row.getLong("fbasedataid_id"));
        }
        return ids;
    }

    static ReportView open(FormShowParameter p) {
        p.setFormId(REPORT);
        return (ReportView) Host.open(p);
    }

    /** Rows of the report as "first column|ssqcol|id" texts, in shown order. */
    static List<String> rows(ReportView v) {
        List<String> list = new ArrayList<>();
        for (DynamicObject r : v.getReportRows("reportlistap")) {
            // Joins declaration status, payment status and period; on total rows the payment part
            // is empty and the period column holds the total text.
            list.add(r.getString("sbstatuscol") + "|" + r.getString("jqstatuscol") + "|" + r.getString("ssqcol"));
        }
        return list;
    }

    @Before
    public void setUp() {
        data();
    }

    @Test
    public void openedPlainPresetsPermittedOrgAndVatAndHidesBoard() {
        // User 1 is permitted orgs 2 and 3 on this report, yet only org 2 is preset, along with
        // tax category 1.
        TestData.save("perm_userperm", "user", 1L, "org", 2L, "entity", REPORT);
        TestData.save("perm_userperm", "user", 1L, "org", 3L, "entity", REPORT);
        ReportView v = open(new ReportShowParameter());

        assertEquals(Arrays.asList(2L), ids(v.getValue("orgs")));
        assertEquals(Arrays.asList(1L), ids(v.getValue("taxtype")));
        assertFalse(v.isVisible("flexpanelap"));
        // Opening plain runs no query and keeps the board panel hidden.
        assertEquals(0, v.getQueryCount());
    }

    @Test
    public void queryGroupsRowsWithTotalsFillsBoardAndSummary() {
        // A saved grid layout for the report list; after the search it is gone, as the null lookup
        // below shows.
        TestData.save("bos_usersetting", "user", 1L, "settingkey", "null_reportlistap_gridConfig", "setting", "{}");
        ReportView v = open(new ReportShowParameter());
        v.enterValue("orgs", new Object[]{1L, 2L});
        v.enterValue("datefield", day("2024-05-15"));
        v.enterValue("group", "01");
        // The template type F7 offers both template types.
        assertEquals("[zzsybnsr 增值税一般纳税人申报表, qysdsjb 企业所得税季报]", v.openF7("templatetype").stream()
                .map(t -> t.getString("number") + " " + t.getString("name")).collect(java.util.stream.Collectors.toList()).toString());
        v.enterValue("templatetype", new Object[]{31L});
        // With orgs 1 and 2, May 2024, tax category 1 and template 31, five rows come back: two
        // nodata rows (orgs 1 and 2) with their total, and org 1's declared row with its total.
        // Org 1's category-2 row, org 3's row and the April row are left out.
        v.search();

        // each group's rows, then its total row (groups in any order)
        String rows = String.join(",", rows(v)) + ",";
        String ssq = "2024年05月01日-2024年05月28日";
        assertEquals(5, rows(v).size());
        assertTrue(rows.contains("nodata|unpaid|" + ssq + ",nodata|unpaid|" + ssq + ",nodata||合计:   2,"));
        assertTrue(rows.contains("declared|paid|" + ssq + ",declared||合计:   1,"));
        assertEquals("sbstatuscol", ((ReportColumn) ((ReportList) v.getControl("reportlistap")).getColumns().get(0)).getFieldKey());
        assertTrue(v.isVisible("flexpanelap"));
        // Of the three detail rows, two are nodata (2/3 = 66.67%), one is paid (1/3 = 33.33%), and
        // none is in the sbz stage (0.00%).
        assertEquals("66.67%", v.getValue("wbz_process"));
        assertEquals("0.00%", v.getValue("sbz_process"));
        assertEquals("33.33%", v.getValue("jkcg_process"));
        List<StepsOption> steps = ((Wizard) v.getControl("wizardap")).getStepsOptions();
        // The wizard shows six stages, and the fourth is titled after WizardapEnum.SBCG.
        assertEquals(6, steps.size());
        assertEquals(WizardapEnum.SBCG.getName(), steps.get(3).getTitle().toString());
        assertEquals("税务组织: 总部;分公司;  税种: 增值税;  申报表类型: 增值税一般纳税人申报表;  申报月份: 2024-05;  汇总依据: 申报状态", v.getFilterSummary());
        assertNull(QueryServiceHelper.queryOne("bos_usersetting", "id", new QFilter[]{new QFilter("user", "=", 1L)}));

        // grouping by org brings the org column to the front
        v.enterValue("group", "02");
        v.search();
        assertEquals("orgcol", ((ReportColumn) ((ReportList) v.getControl("reportlistap")).getColumns().get(0)).getFieldKey());
    }

    @Test
    public void openedPresetFromCardSearchesAtOnceFilteredByStage() {
        ReportShowParameter p = new ReportShowParameter();
        p.setCustomParam("taxtype", Arrays.asList(1L));
        p.setCustomParam("orgids", Arrays.asList(1L, 2L, 3L));
        p.setCustomParam("declareDate", day("2024-05-15"));
        // Tax type, orgs, date and a stage passed as parameters make the form query at once,
        // keeping only rows in the JKCG stage: the two declared and paid rows plus their total, so
        // 100.00%.
        p.setCustomParam("statusList", WizardapEnum.JKCG);
        ReportView v = open(p);

        assertEquals(1, v.getQueryCount());
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(v.getValue("orgs")));
        assertEquals(Arrays.asList("declared|paid|2024年05月01日-2024年05月28日", "declared|paid|2024年05月01日-2024年05月28日",
                "declared||合计:   2"), rows(v));
        assertEquals("100.00%", v.getValue("jkcg_process"));

        // only orgs passed: they are the form's orgs and the query runs on them
        ReportShowParameter orgsOnly = new ReportShowParameter();
        orgsOnly.setCustomParam("orgids", Arrays.asList(2L));
        v = open(orgsOnly);
        v.enterValue("datefield", day("2024-05-15"));
        v.search();
        assertEquals(Arrays.asList(2L), ids(v.getValue("orgs")));
        // Exactly one query ran, from the one search.
        assertEquals(1, v.getQueryCount());
    }

    @Test
    public void queryRefusedWithoutMonthAndFailsWithoutPermittedOrgs() {
        ReportView v = open(new ReportShowParameter());
        // With no month entered the search is refused and no query runs.
        v.search();
        assertEquals(0, v.getQueryCount());
        assertFalse(v.isVisible("flexpanelap"));

        // The only permission is for another form, so no org is preset and the search fails with a
        // business exception.
        TestData.save("perm_userperm", "user", 1L, "org", 1L, "app", "tam", "entity", "other_form", "permitem", "view");
        v = open(new ReportShowParameter());
        assertTrue(ids(v.getValue("orgs")).isEmpty());
        v.enterValue("datefield", day("2024-05-15"));
        try {
            v.search();
            fail();
        } catch (KDBizException e) {
            assertEquals("user no right", e.getMessage());
        }
    }

    @Test
    public void queryPluginNeedsFilterItemsAndAllThreeMainOnes() {
        SsbProcessQueryRptQueryPlugin plugin = new SsbProcessQueryRptQueryPlugin();
        ReportQueryParam param = new ReportQueryParam();
        try {
            plugin.query(param, null);
            fail();
        } catch (KDBizException e) {
            assertEquals("过滤条件不能为空", e.getMessage());
        }
        param.getFilter().getFilterItems().add(new FilterItemInfo("orgs", Arrays.asList(1L)));
        param.getFilter().getFilterItems().add(new FilterItemInfo("group", "01"));
        // With orgs and group but no date item, the plugin returns null without querying.
        assertNull(plugin.query(param, null));
    }

    @Test
    public void hyperlinkOpensTheDeclaration() {
        // A declaration record for SBB001 of template type zzsybnsr and org 1.
        TestData.save("tcvat_nsrxx", "billno", "SBB001", "type", "zzsybnsr", "org", 1L, "declarestatus", "declared");
        ReportView v = open(new ReportShowParameter());
        v.enterValue("datefield", day("2024-05-15"));
        v.search();
        // indexOf picks the first row shown with declared and paid status.
        int row = rows(v).indexOf("declared|paid|2024年05月01日-2024年05月28日");

        v.clickHyperLink("reportlistap", row, "sbbnocol");

        // The last shown form is the declaration form, "tcvat_declare_" plus the template type,
        // given the declaration's status.
        FormShowParameter shown = v.getShownForms().get(v.getShownForms().size() - 1);
        assertEquals("tcvat_declare_zzsybnsr", shown.getFormId());
        assertEquals("declared", shown.getCustomParam("declarestatus"));
    }

    @Test
    public void orgF7OffersPermittedTaxpayerOrgs() {
        TestData.save("perm_userperm", "user", 1L, "org", 1L, "entity", REPORT);
        TestData.save("perm_userperm", "user", 1L, "org", 2L, "entity", REPORT);
        // Org 1 is a permitted taxpayer, org 2 is permitted but not a taxpayer, and org 3 is a
        // taxpayer without permission, so only org 1 is offered.
        TestData.save("tctb_tax_main", "taxorg", 1L, "istaxpayer", true, "status", "C", "enable", "1");
        TestData.save("tctb_tax_main", "taxorg", 2L, "istaxpayer", false, "status", "C", "enable", "1");
        TestData.save("tctb_tax_main", "taxorg", 3L, "istaxpayer", true, "status", "C", "enable", "1");
        ReportView v = open(new ReportShowParameter());

        DynamicObjectCollection offered = v.openF7("orgs");

        assertEquals(1, offered.size());
        assertEquals(1L, offered.get(0).getLong("id"));
        assertEquals("40", v.getLastF7().getCustomParam("orgFuncId"));
    }
}
