/*
 * Checks the submit, unsubmit, audit and delete operations of tam_base_init_config together with
 * the sub bills kept for each OrgInitConfigItemEnum item. setUp saves a draft config for org 2 and
 * one for org 3, plus one submitted sub bill per item and org. subBills joins one status letter
 * per sub bill, so the assertions expect five letters per org, and syncs lists
 * tctb_pack_audit_sync rows ordered by org to check which org an audit or delete was recorded for.
 */
package kd.taxc.tam.opplugin.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.formplugin.init.OrgInitConfigItemEnum;
import kd.taxc.tam.TestData;

public class BaseInitListOpTest {

    /**
     * Primary keys of the org 2 and org 3 configs, saved again before each test.
     */
    private Object config2;
    private Object config3;

    @Before
    public void setUp() {
        TestData.reset();
        config2 = TestData.save("tam_base_init_config", "org", 2L, "billstatus", "A").getPkValue();
        config3 = TestData.save("tam_base_init_config", "org", 3L, "billstatus", "A").getPkValue();
        for (OrgInitConfigItemEnum item : OrgInitConfigItemEnum.values()) {
            TestData.save(item.getMeta(), "org", 2L, "billstatus", "B");
            TestData.save(item.getMeta(), "org", 3L, "billstatus", "B");
        }
    }

    /**
     * Runs one operation on the given configs with fresh default options and keeps only the
     * success flag.
     */
    static boolean run(String op, Object... pks) {
        return OperationServiceHelper.executeOperate(op, "tam_base_init_config", pks, OperateOption.create()).isSuccess();
    }

    static String status(Object pk) {
        return QueryServiceHelper.queryOne("tam_base_init_config", "billstatus",
                new QFilter[]{new QFilter("id", "=", pk)}).getString("billstatus");
    }

    /** Statuses of the org's sub bills, in OrgInitConfigItemEnum order ("" when it has none). */
    static String subBills(long org) {
        StringBuilder out = new StringBuilder();
        for (OrgInitConfigItemEnum item : OrgInitConfigItemEnum.values()) {
            // One query per item filtered by org; an item with no sub bill for that org adds
            // nothing, which is how a deleted org reads "".
            for (DynamicObject s : QueryServiceHelper.query(item.getMeta(), "billstatus", new QFilter[]{new QFilter("org", "=", org)})) {
                out.append(s.getString("billstatus"));
            }
        }
        return out.toString();
    }

    static DynamicObjectCollection syncs() {
        return QueryServiceHelper.query("tctb_pack_audit_sync", "org,action", null, "org");
    }

    @Test
    public void submitThenAuditAuditsTheSubBillsAndSyncs() {
        assertTrue(run("submit", config2, config3));
        assertEquals("B", status(config3));

        // Only config2 is audited, so org 3's sub bills must stay "B" and a single sync row, for
        // audit, is expected.
        assertTrue(run("audit", config2));

        assertEquals("C", status(config2));
        assertEquals("CCCCC", subBills(2L));
        assertEquals("BBBBB", subBills(3L));
        assertEquals(1, syncs().size());
        assertEquals("audit", syncs().get(0).getString("action"));
    }

    @Test
    public void unsubmitMovesSubBillsBackAndDeleteRemovesThemAfterSync() {
        // config2 is submitted first so that unsubmit has a submitted config to move back.
        run("submit", config2);
        // Unsubmit is expected to return config2 and its sub bills, saved as "B" in setUp, to "A".
        assertTrue(run("unsubmit", config2));
        assertEquals("A", status(config2));
        assertEquals("AAAAA", subBills(2L));

        // config3 is still a draft; its delete is expected to remove its sub bills, leave org 2's
        // as they were, and write one delete sync for org 3.
        assertTrue(run("delete", config3));

        assertFalse(QueryServiceHelper.exists("tam_base_init_config", config3));
        assertEquals("", subBills(3L));
        assertEquals("AAAAA", subBills(2L));
        assertEquals(3L, syncs().get(0).getLong("org"));
        assertEquals("delete", syncs().get(0).getString("action"));
    }
}
