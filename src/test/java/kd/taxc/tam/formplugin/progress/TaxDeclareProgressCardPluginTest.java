/*
 * Tests the declare progress card shown inside the app home. card() opens the home form, enters
 * the month and orgs, and returns the card's child view, while data() picks one stage's bar series
 * by name. The tests check the tax type categories and per-stage counts, the tip when no month is
 * set, and that a bar click opens the process query report preset to that tax type and stage.
 */
package kd.taxc.tam.formplugin.progress;

import static kd.taxc.tam.formplugin.progress.SsbProcessQueryRptPluginTest.day;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.report.ReportView;
import kd.taxc.tam.common.enums.WizardapEnum;

public class TaxDeclareProgressCardPluginTest {

    @Before
    public void setUp() {
        // Loads the rows defined by SsbProcessQueryRptPluginTest, so both test classes read the
        // same data.
        SsbProcessQueryRptPluginTest.data();
    }

    /**
     * Holds the home view from the last card() call, so a test can change the home's fields
     * afterwards and read the reloaded card from it.
     */
    static FormView home;

    /** Opens the app home and sets the month and orgs; returns the card its grid container shows then. */
    static FormView card(String month, Object... orgs) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tam_app_home");
        home = Host.open(p);
        // A null month leaves declaredate unentered, which the tip test relies on.
        if (month != null) {
            home.enterValue("declaredate", day(month));
        }
        home.enterValue("org", orgs);
        return home.getChild("tam_declare_progress_card");
    }

    /**
     * Returns the data of the series named like the stage; its positions follow the Y axis
     * categories, with null where a category has no value.
     */
    static Number[] data(BarChart chart, WizardapEnum stage) {
        for (BarSeries s : chart.getSeries()) {
            if (s.getName().equals(stage.getName())) {
                return s.getData();
            }
        }
        // A missing stage fails the test here rather than handing null to assertArrayEquals.
        throw new AssertionError(stage);
    }

    @Test
    public void barsPerTaxTypeAndStageForTheParentsMonthAndOrgs() {
        BarChart chart = (BarChart) card("2024-05-15", 1L, 2L).getControl("barchartap");

        assertEquals(Arrays.asList("增值税", "企业所得税"), chart.getYAxes().get(0).getCategorys());
        assertEquals(6, chart.getSeries().size());
        // Index 0 is 增值税 and index 1 is 企业所得税, so WBZ has 2 for the first category and nothing for
        // the second.
        assertArrayEquals(new Number[]{2, null}, data(chart, WizardapEnum.WBZ));
        assertArrayEquals(new Number[]{null, 1}, data(chart, WizardapEnum.SBZ));
        assertArrayEquals(new Number[]{1, null}, data(chart, WizardapEnum.JKCG));
        assertArrayEquals(new Number[]{null, null}, data(chart, WizardapEnum.WJK));

        // Changing only the parent's month must reload the card in the same grid container; for
        // April just one category remains, with JKCG at 1.
        home.enterValue("declaredate", day("2024-04-15"));
        FormView card = home.getChild("tam_declare_progress_card");
        assertEquals("gridcontainerap", card.getContainerKey());
        chart = (BarChart) card.getControl("barchartap");
        assertEquals(Arrays.asList("增值税"), chart.getYAxes().get(0).getCategorys());
        assertArrayEquals(new Number[]{1}, data(chart, WizardapEnum.JKCG));
    }

    @Test
    public void noMonthGivesItsTip() {
        FormView card = card(null);

        assertEquals(Arrays.asList("请先选择申报月份"), card.getTips());
        assertTrue(((BarChart) card.getControl("barchartap")).getSeries().isEmpty());
    }

    @Test
    public void clickingABarOpensTheReportPresetForThatTaxTypeAndStage() {
        FormView card = card("2024-05-15");

        card.clickChart("barchartap", WizardapEnum.JKCG.getName(), "增值税");

        FormShowParameter p = card.getShownForm("tam_sbb_process_query");
        assertEquals(Arrays.asList(1L), p.getCustomParam("taxtype"));
        // card() entered no orgs, yet the report receives orgs 1, 2 and 3.
        assertEquals(Arrays.asList(1L, 2L, 3L), p.getCustomParam("orgids"));
        assertEquals(WizardapEnum.JKCG, p.getCustomParam("statusList"));
        ReportView report = (ReportView) card.getChild("tam_sbb_process_query");
        assertEquals(1, report.getQueryCount());
        assertEquals(3, report.getReportRows("reportlistap").size());
    }
}
