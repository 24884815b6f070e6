/*
 * Drives the base-init configuration list and its step form end to end on seeded data.
 * orgsWithConfigs resets the store, saves orgs 1 and 2 and runs the org-creation event handler,
 * which creates a config bill and sub-config bills for each org. Every test here starts from that
 * state through setUp, and BaseInitListPluginsTest reuses the static helpers. Tests open the
 * config list and follow the bill-number hyperlink into the "tam_base_init" step form. They then
 * check which step's child list, toolbar items and flags appear, and how submit, unsubmit, audit
 * and delete change bill statuses and the audit sync log.
 */
package kd.taxc.tam.formplugin.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tam.TestData;
import kd.taxc.tam.formplugin.init.event.OrgInitConfigEventServicePlugin;

public class BaseInitConfigPluginTest {

    /**
     * Entity id of the config bill; config(long) expects at most one bill per org.
     */
    static final String CONFIG = "tam_base_init_config";

    /** Orgs 1 and 2 with their config and sub-config bills, made by the org-creation event. */
    static void orgsWithConfigs() {
        TestData.reset();
        TestData.save("bos_org", "id", 1L, "number", "O1", "name", "Org 1");
        TestData.save("bos_org", "id", 2L, "number", "O2", "name", "Org 2");
        // The payload lists both org ids as strings; the config and sub rows that every later
        // lookup filters by org come from this call.
        new OrgInitConfigEventServicePlugin().handleEvent(new KDBizEvent(1L, "org.add", "[{\"ids\":[\"1\",\"2\"]}]"));
    }

    static DynamicObject config(long org) {
        // Finds the org's config bill by its org filter; the delete test relies on this returning
        // null once the bill is gone.
        return BusinessDataServiceHelper.loadSingle(CONFIG, "id", new QFilter[]{new QFilter("org", "=", org)});
    }

    /**
     * Takes alternating name/value pairs, e.g. ("pagestatus", "2", "isorgcomplete", "1") sets two
     * fields, then saves the bill once. An odd count ends in ArrayIndexOutOfBoundsException on the
     * last name.
     */
    static void setConfig(long org, Object... nameValues) {
        DynamicObject c = config(org);
        for (int i = 0; i < nameValues.length; i += 2) {
            c.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.update(c);
    }

    /**
     * Sub-config bills are told apart by org plus basedataname, e.g. ("tam_base_init_org", 2L,
     * "org").
     */
    static DynamicObject sub(String entity, long org, String name) {
        return BusinessDataServiceHelper.loadSingle(entity, "id", new QFilter[]{new QFilter("org", "=", org),
                new QFilter("basedataname", "=", name)});
    }

    /**
     * The tests read row 0 as org 1 (bill number O1) and row 1 as org 2.
     */
    static ListView configList() {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(CONFIG);
        return (ListView) Host.open(p);
    }

    /**
     * The cast assumes each step's child is a list; after moving to another step, the earlier
     * step's lookup returns null.
     */
    static ListView child(FormView form, String entity) {
        return (ListView) form.getChild(entity);
    }

    @Before
    public void setUp() {
        orgsWithConfigs();
    }

    @Test
    public void stepFormOpensFromListResumesAndMovesBetweenSteps() {
        setConfig(1L, "pagestatus", "2", "isorgcomplete", "1", "istaxmaincomplete", "1");
        ListView list = configList();
        assertEquals("O1", list.getListRows("billlistap").get(0).get("billno"));
        list.clickHyperLink("billlistap", 0, "billno");
        FormView form = list.getChild("tam_base_init");
        assertEquals(1L, ((DynamicObject) form.getValue("org")).getLong("id"));
        // stored step 2 with the org step complete opens step 3 for org 1 only
        ListView mapping = child(form, "tam_base_init_orgmapping");
        assertEquals(1, mapping.getMainList().getRows().size());
        assertEquals("mapping", mapping.getMainList().getRows().get(0).getString("basedataname"));
        assertEquals(1L, mapping.getFormShowParameter().getCustomParam("org"));
        // On the mapping step the sync and fetch-type items show, while the finish and summary
        // items stay hidden.
        assertTrue(form.isVisible("syncmapping") && form.isVisible("markfetchtype") && form.isEnabled("syncmapping"));
        assertFalse(form.isVisible("markfinish") || form.isVisible("marksummarytype"));
        assertTrue(form.isEnabled("step3") && !form.isEnabled("step4"));
        // The form must have sent control "step3" a call whose arguments include "process".
        assertTrue(form.getControlMethodCalls().stream().anyMatch(c -> "step3".equals(c[0])
                && Arrays.asList((Object[]) c[2]).contains("process")));

        // "next" goes to step 4, whose group list holds three rows for org 1, one per group row
        // made by the event.
        form.clickItem("next");
        assertEquals(3, child(form, "tam_base_init_orggroup").getMainList().getRows().size());
        assertTrue(form.isVisible("syncsummary") && !form.isVisible("syncmapping"));
        // Two "forward" clicks go back from step 4 to step 2, the tax main step.
        form.clickItem("forward");
        form.clickItem("forward");
        assertEquals("taxmain", child(form, "tam_base_init_taxmain").getMainList().getRows().get(0).getString("basedataname"));
        // Clicking the step5 header jumps straight to the parameter step; "next" is hidden there
        // and the tax main list is closed.
        form.click("step5");
        assertTrue(child(form, "tam_base_init_orgparam") != null && !form.isVisible("next") && form.isVisible("syncapplyform"));
        assertNull(child(form, "tam_base_init_taxmain"));

        // another org restarts at step 1 with its rows; a cleared org is put back
        form.enterValue("org", 2L);
        ListView org2 = child(form, "tam_base_init_org");
        assertEquals(sub("tam_base_init_org", 2L, "org").getPkValue(), org2.getMainList().getRows().get(0).get("id"));
        // The page cache's "focuspage" holds the step now shown, as text.
        assertEquals("1", form.getPageCache().get("focuspage"));
        form.enterValue("org", null);
        assertEquals(2L, ((DynamicObject) form.getValue("org")).getLong("id"));
        // "forward" is hidden because step 1 has no earlier step.
        assertFalse(form.isVisible("forward"));
    }

    @Test
    public void stepFormResumesAtTheParameterStepAndWrapsOnlyWhenEveryStepIsFinished() {
        // Org 1 is stored at step 4 and org 2 at step 5, each with only the org step flagged
        // complete.
        setConfig(1L, "pagestatus", "4", "isorgcomplete", "1");
        setConfig(2L, "pagestatus", "5", "isorgcomplete", "1");
        ListView list = configList();
        list.clickHyperLink("billlistap", 0, "billno");
        // Org 1 with page status 4 opens the parameter step; org 2 with page status 5 opens the
        // org step instead.
        assertEquals(1L, child(list.getChild("tam_base_init"), "tam_base_init_orgparam").getFormShowParameter().getCustomParam("org"));
        list.clickHyperLink("billlistap", 1, "billno");
        assertEquals(2L, child(list.getChild("tam_base_init"), "tam_base_init_org").getFormShowParameter().getCustomParam("org"));
    }

    @Test
    public void toolbarRunsOnChildListAndCloseRefreshesParentList() {
        // An enabled tax org marked virtual: finishing the org step with it also finishes the tax
        // main row and flag, and sets page status 2.
        TestData.save("bastax_taxorg", "id", 1L, "org", 1L, "enable", "1", "isvirtual", true);
        ListView list = configList();
        list.clickHyperLink("billlistap", 0, "billno");
        FormView form = list.getChild("tam_base_init");
        ListView orgList = child(form, "tam_base_init_org");
        orgList.selectRows("billlistap", 0);
        form.clickItem("markfinish");
        assertEquals("1", sub("tam_base_init_org", 1L, "org").getString("status"));
        assertEquals("1", sub("tam_base_init_taxmain", 1L, "taxmain").getString("status"));
        DynamicObject c = config(1L);
        assertEquals(Arrays.asList("1", "1", "2"), Arrays.asList(c.getString("isorgcomplete"),
                c.getString("istaxmaincomplete"), c.getString("pagestatus")));

        // The load count before closing shows that closing the form reloads the parent list
        // exactly once.
        int loads = list.getMainList().getLoadCount();
        form.clickItem("close");
        assertTrue(form.isClosed());
        assertEquals(loads + 1, list.getMainList().getLoadCount());
        // The reloaded row shows the page status that markfinish saved.
        assertEquals("2", list.getMainList().getRows().get(0).getString("pagestatus"));
    }

    @Test
    public void listOperationsReachOpPluginsAndBillShowsReadOnlySteps() {
        ListView list = configList();
        list.selectRows("billlistap", 0);
        // Submit moves the config bill from status A to B; unsubmit returns it to A and audit
        // later gives C.
        list.clickItem("tblsubmit");
        assertEquals("B", config(1L).getString("billstatus"));
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(CONFIG);
        bill.setPkId(config(1L).getPkValue());
        // Opened as a bill, the step form sits in the "initpanel" container and hides the finish
        // item while keeping navigation.
        FormView steps = Host.open(bill).getChild("tam_base_init");
        assertEquals("initpanel", steps.getContainerKey());
        assertFalse(steps.isVisible("markfinish"));
        assertTrue(steps.isVisible("next"));

        list.clickItem("tblunsubmit");
        assertEquals("A", config(1L).getString("billstatus"));
        list.clickItem("tblsubmit");
        // Auditing org 1's config also audits its parameter sub bill, while org 2's parameter bill
        // keeps no status.
        list.clickItem("tblaudit");
        assertEquals("C", config(1L).getString("billstatus"));
        assertEquals("C", sub("tam_base_init_orgparam", 1L, "param").getString("billstatus"));
        assertNull(sub("tam_base_init_orgparam", 2L, "param").get("billstatus"));

        list.selectRows("billlistap", 1);
        // Deleting org 2's config also removes its sub bills, and org 1's three group rows remain.
        list.clickItem("tbldel");
        assertNull(config(2L));
        assertNull(sub("tam_base_init_org", 2L, "org"));
        assertEquals(3, QueryServiceHelper.query("tam_base_init_orggroup", "id", new QFilter[]{new QFilter("org", "=", 1L)}).size());
        // The sync log in id order: one save per org from setUp's event, then the audit and the
        // delete.
        assertEquals(Arrays.asList("save", "save", "audit", "delete"), Arrays.asList(QueryServiceHelper.query(
                "tctb_pack_audit_sync", "action", null, "id").stream().map(r -> r.getString("action")).toArray()));
    }
}
