/*
 * Feeds an org-creation event for three orgs into OrgInitConfigEventServicePlugin, with org 1
 * already holding a config bill. Orgs 2 and 3 should get config bills numbered by org number, in
 * status A at page status 1, plus sub bills for every OrgInitConfigItemEnum entity; org 1 gets
 * nothing new. The handler returns the event id and writes one "save" sync row per new org. It
 * also raises one event per new org, the first named "tam.base_init.save" and the next carrying
 * org 3's name.
 */
package kd.taxc.tam.formplugin.init.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.taxc.bdtaxr.formplugin.init.OrgInitConfigItemEnum;
import kd.taxc.tam.TestData;

public class OrgInitConfigEventServicePluginTest {

    @Before
    public void setUp() {
        TestData.reset();
        for (long id = 1; id <= 3; id++) {
            TestData.save("bos_org", "id", id, "number", "ORG" + id, "name", "org " + id);
        }
    }

    /**
     * Counts the rows of an entity that belong to the org.
     */
    static int count(String entity, long org) {
        return QueryServiceHelper.query(entity, "id", new QFilter[]{new QFilter("org", "=", org)}).size();
    }

    @Test
    public void newOrgsGetConfigWithSubBillsSyncAndEventAndConfiguredOrgsAreSkipped() {
        TestData.save("tam_base_init_config", "org", 1L, "billno", "old", "billstatus", "C");
        // Counting events beforehand limits the checks to those this call raises.
        int events = EventServiceHelper.getRaisedEvents().size();

        Object id = new OrgInitConfigEventServicePlugin().handleEvent(
                new KDBizEvent("ev9", "bos.org.add", "[{\"ids\":[\"1\",\"2\",\"3\"]}]"));

        assertEquals("ev9", id);
        DynamicObjectCollection configs = QueryServiceHelper.query("tam_base_init_config", "billno,billstatus,pagestatus", null, "billno");
        assertEquals(3, configs.size());
        // Sorted by billno: ORG2, ORG3, then the existing "old" bill.
        assertEquals("ORG2", configs.get(0).getString("billno"));
        // Bill status and page status joined, e.g. "A" + "1".
        assertEquals("A1", configs.get(0).getString("billstatus") + configs.get(0).getString("pagestatus"));
        assertEquals("old", configs.get(2).getString("billno"));
        for (OrgInitConfigItemEnum item : OrgInitConfigItemEnum.values()) {
            // ORG_GROUP gets three rows per org and every other item gets one.
            int perOrg = item == OrgInitConfigItemEnum.ORG_GROUP ? 3 : 1;
            assertEquals(item.getMeta(), perOrg, count(item.getMeta(), 3L));
            assertEquals(item.getMeta(), 0, count(item.getMeta(), 1L));
        }
        DynamicObjectCollection syncs = QueryServiceHelper.query("tctb_pack_audit_sync", "org,action", null, "org");
        assertEquals(2, syncs.size());
        // Org and action joined, e.g. 2 + "save".
        assertEquals("2save", syncs.get(0).getLong("org") + syncs.get(0).getString("action"));
        List<String[]> raised = EventServiceHelper.getRaisedEvents();
        assertEquals(events + 2, raised.size());
        assertEquals("tam.base_init.save", raised.get(events)[0]);
        assertTrue(raised.get(events + 1)[1].contains("\"orgName\":\"org 3\""));
    }
}
