/*
 * Runs the agree and reject workflow plugins on org 2's submitted config bill and checks their
 * effect on the sub bills. setUp saves the config and, for every OrgInitConfigItemEnum entity, one
 * sub bill each for orgs 2 and 3, all in status B. Agree audits org 2's sub bills to C and records
 * one "audit" sync row. Reject returns them to A and records no sync row. Org 3's bills stay at B
 * in both cases.
 */
package kd.taxc.tam.formplugin.init.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.api.SimpleAgentExecution;
import kd.taxc.bdtaxr.formplugin.init.OrgInitConfigItemEnum;
import kd.taxc.tam.TestData;

public class BaseInitWorkFlowPluginTest {

    /**
     * Primary key of the config bill as text, handed to the plugins through SimpleAgentExecution.
     */
    private String configId;

    @Before
    public void setUp() {
        TestData.reset();
        configId = TestData.save("tam_base_init_config", "org", 2L, "billstatus", "B").getPkValue().toString();
        for (OrgInitConfigItemEnum item : OrgInitConfigItemEnum.values()) {
            TestData.save(item.getMeta(), "org", 2L, "billstatus", "B");
            TestData.save(item.getMeta(), "org", 3L, "billstatus", "B");
        }
    }

    /** The statuses of the sub bills of the org, one letter per OrgInitConfigItemEnum entity. */
    static String subBillStatuses(long org) {
        // Letters follow the enum's declaration order, one queryOne per entity for the org.
        StringBuilder out = new StringBuilder();
        for (OrgInitConfigItemEnum item : OrgInitConfigItemEnum.values()) {
            out.append(QueryServiceHelper.queryOne(item.getMeta(), "billstatus",
                    new QFilter[]{new QFilter("org", "=", org)}).getString("billstatus"));
        }
        return out.toString();
    }

    @Test
    public void agreeAuditsTheOrgsSubBillsAndSyncs() {
        // The plugin finds the bill's org from the execution's business key and acts only on that
        // org's sub bills.
        new BaseInitAgreeWorkFlowPlugin().notify(new SimpleAgentExecution(configId));

        assertEquals("CCCCC", subBillStatuses(2L));
        assertEquals("BBBBB", subBillStatuses(3L));
        DynamicObject sync = QueryServiceHelper.queryOne("tctb_pack_audit_sync", "org,action", null);
        assertEquals(2L, sync.getLong("org"));
        assertEquals("audit", sync.getString("action"));
    }

    @Test
    public void rejectUnsubmitsTheOrgsSubBillsWithoutSync() {
        new BaseInitRejectWorkFlowPlugin().notify(new SimpleAgentExecution(configId));

        assertEquals("AAAAA", subBillStatuses(2L));
        assertEquals("BBBBB", subBillStatuses(3L));
        assertFalse(QueryServiceHelper.exists("tctb_pack_audit_sync", new QFilter[0]));
    }
}
