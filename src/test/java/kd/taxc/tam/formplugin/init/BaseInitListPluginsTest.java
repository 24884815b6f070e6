/*
 * Exercises the toolbar items and hyperlinks of each child list in the five-step base-init form
 * for org 1, starting from the orgs and configs that BaseInitConfigPluginTest.orgsWithConfigs
 * makes. step() opens the step form with the org as a custom parameter, jumps to a step and
 * selects rows in that step's list. Toolbar items are then clicked on the form, and the tests show
 * them acting on the selected rows of the current child list. Assertions read back the sub row's
 * fields and the config's completion flags and page status, and check which forms the hyperlinks
 * open. The last test deletes the config bill and checks that step actions then fail without
 * changing the rows.
 */
package kd.taxc.tam.formplugin.init;

import static kd.taxc.tam.formplugin.init.BaseInitConfigPluginTest.config;
import static kd.taxc.tam.formplugin.init.BaseInitConfigPluginTest.setConfig;
import static kd.taxc.tam.formplugin.init.BaseInitConfigPluginTest.sub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.TaxStepsConstant;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.TestData;

public class BaseInitListPluginsTest {

    /**
     * The step form from the latest step() call; toolbar items are clicked on it after rows are
     * selected in the returned list.
     */
    FormView form;

    @Before
    public void setUp() {
        BaseInitConfigPluginTest.orgsWithConfigs();
    }

    /** Opens the step form for org 1 and goes to that step; returns its child list with the rows selected. */
    ListView step(int step, int... rows) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tam_base_init");
        p.setCustomParam("org", 1L);
        form = Host.open(p);
        form.click("step" + step);
        // TaxStepsConstant.TAM_BASE_INIT maps the step number as text to its step, whose entity is
        // the child list's id.
        ListView list = (ListView) form.getChild(TaxStepsConstant.TAM_BASE_INIT.get(String.valueOf(step)).getEntity());
        list.selectRows("billlistap", rows);
        return list;
    }

    /**
     * Reads each field as a string in the given order so a whole set can be compared at once, e.g.
     * ["1", "0", "1"].
     */
    static List<String> values(DynamicObject o, String... fields) {
        String[] v = new String[fields.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = o.getString(fields[i]);
        }
        return Arrays.asList(v);
    }

    /**
     * Reloads org 1's config bill on each call, so it sees the values most recently saved.
     */
    static List<String> flags(String... fields) {
        return values(config(1L), fields);
    }

    @Test
    public void orgStepNeedsSyncedTaxOrgAndLinksToIt() {
        // With no tax org for org 1, finishing the org step only adds one tip and leaves the row
        // at status "0".
        ListView list = step(1, 0);
        form.clickItem("markfinish");
        assertEquals(1, list.getTips().size());
        assertEquals("0", sub("tam_base_init_org", 1L, "org").getString("status"));
        list.clickHyperLink("billlistap", 0, "basedataname");
        ListShowParameter taxOrgs = (ListShowParameter) list.getShownForm("bastax_taxorg");
        // The link then opens the tax org list for org 1, passed as the text "1".
        assertEquals("1", taxOrgs.getCustomParam("listOrgId"));

        // An enabled, non-virtual tax org lets the step finish: page status 1, with only the org
        // flag set.
        TestData.save("bastax_taxorg", "id", 1L, "org", 1L, "enable", "1", "isvirtual", false);
        form.clickItem("markfinish");
        assertEquals("1", sub("tam_base_init_org", 1L, "org").getString("status"));
        assertEquals(Arrays.asList("1", "0", "1"), flags("isorgcomplete", "istaxmaincomplete", "pagestatus"));
        // Marking the next step done as well shows that cancel clears both flags and sets page
        // status back to 1.
        setConfig(1L, "istaxmaincomplete", "1", "pagestatus", "2");
        form.clickItem("cancelfinish");
        assertEquals("0", sub("tam_base_init_org", 1L, "org").getString("status"));
        assertEquals(Arrays.asList("0", "0", "1"), flags("isorgcomplete", "istaxmaincomplete", "pagestatus"));
        // With a tax org saved, the same link opens that tax org's own form instead of the list.
        list.clickHyperLink("billlistap", 0, "basedataname");
        assertEquals(1L, list.getChild("bastax_taxorg").getModel().getDataEntity().getLong("org_id"));
    }

    @Test
    public void taxMainStepMarksAndLinksToTaxInfoHome() {
        ListView list = step(2, 0);
        // Finishing sets the tax main flag and page status 2; cancelling gives back "0" and 1.
        form.clickItem("markfinish");
        assertEquals(Arrays.asList("1", "2"), flags("istaxmaincomplete", "pagestatus"));
        form.clickItem("cancelfinish");
        assertEquals(Arrays.asList("0", "1"), flags("istaxmaincomplete", "pagestatus"));
        assertEquals("0", sub("tam_base_init_taxmain", 1L, "taxmain").getString("status"));
        list.clickHyperLink("billlistap", 0, "basedataname");
        // With no tctb_tax_main record the tax info home opens read-only; once one exists for tax
        // org 1 it opens for edit.
        assertEquals(OperationStatus.VIEW, list.getShownForm("tctb_tax_info_home").getStatus());
        TestData.save("tctb_tax_main", "taxorg", 1L, "status", "A");
        list.clickHyperLink("billlistap", 0, "basedataname");
        FormShowParameter home = list.getShownForm("tctb_tax_info_home");
        assertEquals(OperationStatus.EDIT, home.getStatus());
        assertEquals("1", home.getCustomParam("listOrgId"));
    }

    @Test
    public void mappingStepSyncsOnlyForMappingFetchType() {
        setConfig(1L, "pagestatus", "2");
        // Org 1 has relations M1 and M2 and org 2 has X9; only org 1's numbers reach the row,
        // joined as "M1;M2".
        TestData.save("tctb_orgmaprelation", "number", "M1", "useorg", 1L);
        TestData.save("tctb_orgmaprelation", "number", "X9", "useorg", 2L);
        TestData.save("tctb_orgmaprelation", "number", "M2", "useorg", 1L);
        ListView list = step(3, 0);
        form.clickItem("syncmapping");
        // Syncing before the mapping fetch type is chosen is refused with one error.
        assertEquals(1, list.getErrors().size());
        // Choosing the fetch type alone leaves the step incomplete at page status 2.
        form.clickItem("fetch_match");
        assertEquals(Arrays.asList("0", "2"), flags("isorgmappingcomplete", "pagestatus"));
        form.clickItem("syncmapping");
        DynamicObject row = sub("tam_base_init_orgmapping", 1L, "mapping");
        // The sync sets fetchtype "1", writes the relation numbers to glysfa and finishes the row,
        // which moves the config to flag "1" and page status 3.
        assertEquals(Arrays.asList("1", "M1;M2", "1"), values(row, "fetchtype", "glysfa", "status"));
        assertEquals(Arrays.asList("1", "3"), flags("isorgmappingcomplete", "pagestatus"));
        form.clickItem("fetch_match"); // already mapping fetch: nothing changes
        assertEquals(Arrays.asList("1", "3"), flags("isorgmappingcomplete", "pagestatus"));
        // With the flag cleared, switching to "none" completes the step again: fetchtype "0",
        // glysfa emptied, status "1".
        setConfig(1L, "isorgmappingcomplete", "0");
        form.clickItem("fetch_none");
        assertEquals(Arrays.asList("0", "", "1"), values(sub("tam_base_init_orgmapping", 1L, "mapping"), "fetchtype", "glysfa", "status"));
        assertEquals(Arrays.asList("1", "3"), flags("isorgmappingcomplete", "pagestatus"));
        // The glysfa link lists org 1's two mapping relations.
        list.clickHyperLink("billlistap", 0, "glysfa");
        ListView mappings = (ListView) list.getChild("tctb_orgmaprelation");
        assertEquals(2, mappings.getMainList().getRows().size());
    }

    /**
     * Saves a latest org group with one member org in its entry rows; the tests pass null dates
     * where a group has no set period.
     */
    static DynamicObject group(String number, String taxType, long org, Date start, Date end) {
        DynamicObject g = BusinessDataServiceHelper.newDynamicObject("tctb_org_group_latest");
        g.set("number", number);
        g.set("taxtype", taxType);
        g.set("startdate", start);
        g.set("enddate", end);
        g.getDynamicObjectCollection("entryentity").addNew().set("org", org);
        SaveServiceHelper.save(new DynamicObject[]{g});
        return g;
    }

    @Test
    public void groupStepSyncsLastGroupAndIncomeTaxGroupValidNextYear() {
        setConfig(1L, "pagestatus", "3");
        Date now = new Date();
        // Z1 belongs to org 2 and is ignored; Z2 is the VAT group synced for org 1.
        group("Z1", "zzs", 2L, null, null);
        DynamicObject z2 = group("Z2", "zzs", 1L, null, null);
        // Q2 runs from last year to two years ahead and Q1 ends one year ahead; Q2 is the one
        // synced.
        group("Q2", "qysds", 1L, DateUtils.addYear(now, -1), DateUtils.addYear(now, 2));
        group("Q1", "qysds", 1L, null, DateUtils.addYear(now, 1));
        // Rows 0 and 1 are the zzs and qysds group rows, and row 2 is the sljsjj row.
        ListView list = step(4, 0, 1);
        form.clickItem("syncsummary");
        // Syncing before the summary type is chosen is refused with one error.
        assertEquals(1, list.getErrors().size());
        form.clickItem("summary_group");
        list.selectRows("billlistap", 2);
        // Row 2 is set to no summary; the step stays incomplete at page status 3 until a sync.
        form.clickItem("summary_none");
        assertEquals(Arrays.asList("0", "3"), flags("isorggroupcomplete", "pagestatus"));
        list.selectRows("billlistap", 0, 1);
        // Syncing rows 0 and 1 fills glhzfa from the matching groups and completes the step at
        // page status 4; row 2 keeps summarytype "0" but still gets status "1".
        form.clickItem("syncsummary");
        assertEquals(Arrays.asList("1", "Z2", "1"), values(sub("tam_base_init_orggroup", 1L, "zzs"), "summarytype", "glhzfa", "status"));
        assertEquals("Q2", sub("tam_base_init_orggroup", 1L, "qysds").getString("glhzfa"));
        assertEquals(Arrays.asList("0", "", "1"), values(sub("tam_base_init_orggroup", 1L, "sljsjj"), "summarytype", "glhzfa", "status"));
        assertEquals(Arrays.asList("1", "4"), flags("isorggroupcomplete", "pagestatus"));

        // The basedataname link on row 1 lists org 1's two income tax groups, and the glhzfa link
        // on row 0 opens Z2 itself.
        list.clickHyperLink("billlistap", 1, "basedataname");
        assertEquals(2, ((ListView) list.getChild("tctb_org_group_latest")).getMainList().getRows().size());
        list.clickHyperLink("billlistap", 0, "glhzfa");
        FormView edit = list.getChild("tctb_org_group_latest");
        assertEquals(z2.getPkValue(), edit.getModel().getDataEntity().getPkValue());
    }

    @Test
    public void paramStepConfirmsFinishWithoutApplyFormAndSyncsApplyForms() {
        ListView list = step(5, 0);
        // Finishing with no apply form asks for confirmation; Yes sets the flag and page status 5.
        form.clickItem("markfinish");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Arrays.asList("1", "5"), flags("isorgparamcomplete", "pagestatus"));
        // A second confirmation follows, and Yes there opens the license form list.
        assertEquals(2, list.getConfirms().size());
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals("tctb_license_from", ((ListShowParameter) list.getShownForms().get(0)).getBillFormId());
        // Cancelling clears the flag and sets page status back to 4.
        form.clickItem("cancelfinish");
        assertEquals(Arrays.asList("0", "4"), flags("isorgparamcomplete", "pagestatus"));

        TestData.save("tctb_param_apply", "billno", "P1", "org", 1L);
        TestData.save("tctb_param_apply", "billno", "P2", "org", 1L);
        // The sync copies org 1's apply form bill numbers into applyform, joined with ";", and
        // completes the step.
        form.clickItem("syncapplyform");
        assertEquals(Arrays.asList("P1;P2", "1"), values(sub("tam_base_init_orgparam", 1L, "param"), "applyform", "status"));
        assertEquals(Arrays.asList("1", "5"), flags("isorgparamcomplete", "pagestatus"));
        // Finishing again still adds a confirmation, making three in all.
        form.clickItem("markfinish");
        assertEquals(3, list.getConfirms().size());
        list.clickHyperLink("billlistap", 0, "applyform");
        assertEquals(2, ((ListView) list.getChild("tctb_param_apply")).getMainList().getRows().size());
        list.clickHyperLink("billlistap", 0, "basedataname");
        // The basedataname link opens the tax parameter form with the org passed as
        // tamBaseInitOrg.
        assertEquals(1L, list.getShownForm("tctb_taxparam").getCustomParam("tamBaseInitOrg"));
    }

    /**
     * Renders org 1's rows of an entity as lists of field values, e.g. "[[null, 0]]", for
     * comparing before and after an action.
     */
    static String state(String entity, String... fields) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject o : QueryServiceHelper.query(entity, String.join(",", fields), new QFilter[]{new QFilter("org", "=", 1L)})) {
            rows.add(values(o, fields).toString());
        }
        return rows.toString();
    }

    /**
     * Passes only if the action throws NullPointerException; if nothing is thrown, fail() raises
     * an AssertionError, which this catch does not take.
     */
    static void fails(Runnable action) {
        try {
            action.run();
            fail();
        } catch (NullPointerException expected) {
            // the missing config row: the platform shows the error to the user
        }
    }

    @Test
    public void stepActionsFailToTheUserWithoutTheConfigRowAndKeepTheRows() {
        // Opens the group step and keeps its form, then opens a second form on the parameter step;
        // form now points to the second.
        step(4, 0);
        FormView groupStep = form;
        ListView params = step(5, 0);
        // Deleting org 1's config bill leaves its sub rows in place for the actions below.
        DeleteServiceHelper.delete(BaseInitConfigPluginTest.CONFIG, new QFilter[]{new QFilter("org", "=", 1L)});
        String groups = state("tam_base_init_orggroup", "summarytype", "status");
        fails(() -> groupStep.clickItem("summary_group"));
        fails(() -> groupStep.clickItem("summary_none"));
        // Both summary actions failed and left the group rows as they were.
        assertEquals(groups, state("tam_base_init_orggroup", "summarytype", "status"));

        // The confirmation still opens; answering Yes fails, and the param row keeps a null
        // applyform and status "0".
        form.clickItem("markfinish");
        fails(() -> params.answerConfirm(MessageBoxResult.Yes));
        assertEquals("[[null, 0]]", state("tam_base_init_orgparam", "applyform", "status"));
        // With an apply form set, markfinish shows no confirmation and fails directly, so the
        // confirmation count stays at the first one.
        DynamicObject row = BusinessDataServiceHelper.loadSingle(sub("tam_base_init_orgparam", 1L, "param").getPkValue(), "tam_base_init_orgparam");
        row.set("applyform", "P1");
        SaveServiceHelper.update(row);
        fails(() -> form.clickItem("markfinish"));
        assertEquals("[[P1, 0]]", state("tam_base_init_orgparam", "applyform", "status"));
        assertEquals(1, params.getConfirms().size());
    }
}
