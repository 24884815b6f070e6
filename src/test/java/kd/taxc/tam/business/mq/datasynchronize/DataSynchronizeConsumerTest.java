/*
 * Publishes declaration messages on the data-synchronize queue and checks how its consumer
 * rebuilds tam_declare_entry rows, and for some template types a query report, and whether it acks
 * or discards the message. Each message carries the declaration id (stored as sbbid), templateType
 * and orgId. The template type picks the source table: tctb_declare_entry for zzsybnsr and
 * whsyjsf, tcret_ccxws_zb_hb for ccxws, tcwat_declare_a_tax for szys_a, totf_sjfzsf_dtb for
 * qtsf_tysbb and tcvat_nsrxx for qysdsjb. Zero-declare flags come from bdtaxr_sysparam rows keyed
 * by app, key and org. The tests read the message state right after publishing, and a lock held by
 * another thread on the same declaration makes the consumer discard.
 */
package kd.taxc.tam.business.mq.datasynchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.TestData;

public class DataSynchronizeConsumerTest {

    static final String QUEUE = "taxc.tam.declare.datasynchronize";
    /**
     * Period of the query report entries and of the ccxws rows, which must match for a row to land
     * in an existing entry.
     */
    static final Date Q1_START = DateUtils.stringToDate("2024-01-01");
    static final Date Q1_END = DateUtils.stringToDate("2024-03-31");

    @Before
    public void setUp() {
        TestData.reset();
    }

    /**
     * Returns the last recorded message, which is the one just published.
     */
    static MQFactory.Message publish(String json) {
        MQFactory.get().createSimplePublisher("taxc", QUEUE).publish(json);
        List<MQFactory.Message> messages = MQFactory.get().getMessages();
        return messages.get(messages.size() - 1);
    }

    /**
     * Ordered by sequence, so list positions follow the declaration lines.
     */
    static DynamicObjectCollection entries(long sbbid) {
        return QueryServiceHelper.query("tam_declare_entry", "taxtype,bqybtse,sequence,zerodeclare",
                new QFilter[]{new QFilter("sbbid", "=", sbbid)}, "sequence");
    }

    @Test
    public void zzsDeclarationEntriesReplaceTamEntriesAndAck() {
        TestData.save("tctb_declare_entry", "sbbid", 501L, "ewblxh", "1", "ewblname", "vat", "bqdybtse", new BigDecimal("100.50"));
        TestData.save("tctb_declare_entry", "sbbid", 501L, "ewblxh", "3", "ewblname", "city", "bqdybtse", new BigDecimal("7"));
        TestData.save("tctb_declare_entry", "sbbid", 501L, "ewblname", "unnumbered", "bqdybtse", new BigDecimal("2"));
        TestData.save("tam_declare_entry", "sbbid", 501L, "taxtype", "old", "sequence", 9);
        TestData.save("bdtaxr_sysparam", "app", "tcvat", "key", "zerodeclare", "org", 1L, "value", true);

        MQFactory.Message message = publish("{\"id\":501,\"templateType\":\"zzsybnsr\",\"orgId\":1}");

        assertEquals("acked", message.getState());
        DynamicObjectCollection rows = entries(501L);
        assertEquals(3, rows.size());
        assertEquals("增值税 0", rows.get(0).getString("taxtype") + " " + rows.get(0).getInt("sequence"));
        DynamicObject first = rows.get(1);
        assertEquals("增值税", first.getString("taxtype"));
        // compareTo ignores scale, so 100.50 matches however many decimals the store keeps; the
        // value is taken from bqdybtse.
        assertEquals(0, new BigDecimal("100.50").compareTo(first.getBigDecimal("bqybtse")));
        assertEquals(1, first.getInt("sequence"));
        // The tcvat zerodeclare param for org 1 is copied onto each row as the string "true".
        assertEquals("true", first.getString("zerodeclare"));
        assertEquals("城市维护建设税", rows.get(2).getString("taxtype"));
        assertEquals(3, rows.get(2).getInt("sequence"));
    }

    /**
     * Compares by value, so "15" equals 15.00.
     */
    static void assertAmount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    /**
     * A later row with the same tax type replaces an earlier one; used only where types are
     * expected to be unique.
     */
    static Map<String, DynamicObject> byTaxType(List<DynamicObject> rows) {
        Map<String, DynamicObject> map = new HashMap<>();
        rows.forEach(row -> map.put(row.getString("taxtype"), row));
        return map;
    }

    static DynamicObjectCollection reportEntries(String entity, long id) {
        // Loads the whole report by id and returns its entry collection.
        return BusinessDataServiceHelper.loadSingle(id, entity).getDynamicObjectCollection("entryentity");
    }

    /** Saves a query report (a view of the declaration) with one entry of the first quarter; returns the entry id. */
    static Object saveQueryReport(String entity, long id, String taxtype) {
        DynamicObject report = BusinessDataServiceHelper.newDynamicObject(entity);
        report.set("id", id);
        DynamicObject entry = report.getDynamicObjectCollection("entryentity").addNew();
        entry.set("taxtype", taxtype);
        entry.set("startdate", Q1_START);
        entry.set("enddate", Q1_END);
        SaveServiceHelper.save(new DynamicObject[]{report});
        // The id is read back after the save, so it is the one the store assigned to the entry.
        return reportEntries(entity, id).get(0).get("id");
    }

    @Test
    public void ccxwsRebuildsQueryReportPerTaxAndPeriodAndMergesTaxTypes() {
        // sbbid is saved here as the string "601" while the message carries the number 601.
        Object stampEntryId = saveQueryReport("tcret_query_report", 601L, "yhs");
        for (String[] line : new String[][]{{"印花税", "10"}, {"印花税", "5"}, {"房产税", "7"}}) {
            TestData.save("tcret_ccxws_zb_hb", "sbbid", "601", "taxtype", line[0], "ybse", new BigDecimal(line[1]),
                    "startdate", Q1_START, "enddate", Q1_END);
        }
        TestData.save("bdtaxr_sysparam", "app", "tcret", "key", "zerodeclare", "org", 1L, "value", true);

        assertEquals("acked", publish("{\"id\":601,\"templateType\":\"ccxws\",\"orgId\":1}").getState());

        Map<String, DynamicObject> report = byTaxType(reportEntries("tcret_query_report", 601L));
        assertEquals(2, report.size());
        assertEquals(stampEntryId, report.get("yhs").get("id"));
        assertAmount("15", report.get("yhs").get("ybse"));
        assertAmount("7", report.get("fcs").get("ybse"));
        // tam entries are keyed by Chinese tax name, while the report is keyed by tax code.
        Map<String, DynamicObject> rows = byTaxType(entries(601L));
        assertEquals(2, rows.size());
        assertAmount("15", rows.get("印花税").get("bqybtse"));
        assertEquals("true", rows.get("印花税").getString("zerodeclare"));
        assertAmount("7", rows.get("房产税").get("bqybtse"));
    }

    @Test
    public void szysRebuildsDeclareQueryFromTheSumRow() {
        Object entryId = saveQueryReport("tcwat_declare_query", 701L, null);
        TestData.save("tcwat_declare_a_tax", "sbbid", 701L, "ewblxh", "1", "bqybtse", BigDecimal.ONE);
        TestData.save("tcwat_declare_a_tax", "sbbid", 701L, "ewblxh", "sum", "bqynse", new BigDecimal("20"), "bqybtse", BigDecimal.TEN);

        assertEquals("acked", publish("{\"id\":701,\"templateType\":\"szys_a\",\"orgId\":1}").getState());

        DynamicObjectCollection report = reportEntries("tcwat_declare_query", 701L);
        assertEquals(1, report.size());
        // The single report entry keeps the id saved before, so it is rewritten and not replaced.
        assertEquals(entryId, report.get(0).get("id"));
        assertAmount("20", report.get(0).get("ynse"));
        assertAmount("10", report.get(0).get("bqdybtse"));
        assertEquals("水资源税", entries(701L).get(0).getString("taxtype"));
    }

    @Test
    public void otherTaxesAndFinancialStatementsWriteTheirEntries() {
        TestData.save("totf_sjfzsf_dtb", "sbbid", 801L, "zspm", "工会经费", "ybse", new BigDecimal("3"));
        TestData.save("totf_sjfzsf_dtb", "sbbid", 801L, "zspm", "水利建设基金", "ybse", new BigDecimal("4"));
        // The totf param key names one fee, so only the matching qtsf line is expected to get
        // zerodeclare true.
        TestData.save("bdtaxr_sysparam", "app", "totf", "key", "zerodeclare_ghjf", "org", 1L, "value", true);
        TestData.save("tcvat_nsrxx", "id", 802L, "type", "qysdsjb", "bqybtse", new BigDecimal("9"));
        TestData.save("tctb_declare_entry", "sbbid", 803L, "ewblxh", "2", "bqdybtse", new BigDecimal("6"));
        TestData.save("bdtaxr_sysparam", "app", "tcvvt", "key", "zerodeclare", "org", 1L, "value", true);

        // Each item is "id,templateType", split on the comma to build one message.
        for (String type : new String[]{"801,qtsf_tysbb", "802,qysdsjb", "803,whsyjsf", "804,FR0002"}) {
            String[] idType = type.split(",");
            assertEquals("acked", publish("{\"id\":" + idType[0] + ",\"templateType\":\"" + idType[1] + "\",\"orgId\":1}").getState());
        }

        DynamicObjectCollection qtsf = entries(801L);
        assertEquals("工会经费", qtsf.get(0).getString("taxtype"));
        assertEquals("true", qtsf.get(0).getString("zerodeclare"));
        assertEquals("水利建设基金", qtsf.get(1).getString("taxtype"));
        assertEquals("false", qtsf.get(1).getString("zerodeclare"));
        assertEquals("企业所得税", entries(802L).get(0).getString("taxtype"));
        // whsyjsf reads tctb_declare_entry like zzsybnsr and keeps line number 2 as sequence.
        assertEquals("文化事业建设费", entries(803L).get(0).getString("taxtype"));
        assertEquals(2, entries(803L).get(0).getInt("sequence"));
        // FR0002 has no source rows saved, yet one entry is expected, with no tax type and
        // zerodeclare "true".
        DynamicObject fr = entries(804L).get(0);
        assertNull(fr.get("taxtype"));
        assertEquals("true", fr.getString("zerodeclare"));
    }

    @Test
    public void otherTypesAckUntouchedAndMissingInputDiscards() {
        TestData.save("tam_declare_entry", "sbbid", 901L, "taxtype", "old", "sequence", 1);

        // xfs is acked, a blank templateType, a missing id and truncated JSON are discarded, and
        // in every case the old entry stays.
        assertEquals("acked", publish("{\"id\":901,\"templateType\":\"xfs\",\"orgId\":1}").getState());
        assertEquals("discarded", publish("{\"id\":901,\"templateType\":\" \",\"orgId\":1}").getState());
        assertEquals("discarded", publish("{\"templateType\":\"zzsybnsr\",\"orgId\":1}").getState());
        assertEquals("discarded", publish("{\"id\":").getState());
        assertEquals("old", entries(901L).get(0).getString("taxtype"));
    }

    @Test
    public void saveLockHeldOnTheSameDeclarationDiscardsAndKeepsEntries() throws InterruptedException {
        TestData.save("tctb_declare_entry", "sbbid", 502L, "ewblxh", "1", "bqdybtse", BigDecimal.ONE);
        TestData.save("tam_declare_entry", "sbbid", 502L, "taxtype", "old", "sequence", 1);
        // held makes sure the other thread owns the lock before publishing; release keeps it held
        // until the assertion has run.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread otherSave = new Thread(() -> {
            // Same key as the consumer is expected to use for declaration 502, so the consumer's
            // save cannot lock.
            DLock lock = DLock.createReentrant("tamdeclareentrysavelockkey:502", "another save");
            lock.tryLock(0);
            held.countDown();
            try {
                release.await();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            lock.unlock();
        });
        otherSave.start();
        held.await();
        try {
            assertEquals("discarded", publish("{\"id\":502,\"templateType\":\"zzsybnsr\",\"orgId\":1}").getState());
        } finally {
            release.countDown();
            otherSave.join();
        }
        // The discarded message left the old entry as it was.
        assertEquals("old", entries(502L).get(0).getString("taxtype"));
    }
}
