/*
 * Checks upgrade services that copy source rows into t_tam_declare_entry or append permission
 * items, calling their before or after hooks directly with fixed arguments. setUp clears both the
 * TestData store and the Database, source rows are inserted by SQL, and entries reads the target
 * table sorted by fid, seq and tax type so assertions can index the rows. Each test runs a service
 * a second time, or again after changing data, to check that a repeat reports the already-synced
 * log or adds nothing more.
 */
package kd.taxc.tam.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Database;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tam.TestData;

public class UpgradeServicesTest {

    /**
     * Logs a service returns when it copied rows and when it found them already copied.
     */
    static final String SYNCED = "财行税分录税种数据同步成功";
    static final String ALREADY = "财行税分录税种数据已被同步过";

    @Before
    public void setUp() {
        TestData.reset();
        Database.reset();
    }

    /**
     * Runs the same statement once per row of parameters.
     */
    static void insert(String sql, Object[]... rows) {
        for (Object[] row : rows) {
            Database.execute(sql, row);
        }
    }

    static List<Map<String, Object>> entries() {
        return Database.query("select fid, fseq, ftaxtype, fbqybtse from t_tam_declare_entry order by fid, fseq, ftaxtype");
    }

    static void assertEntry(Map<String, Object> row, long fid, String taxtype, String amount) {
        // Columns come back in upper case and the id may be any Number, so it is compared as a
        // long.
        assertEquals(fid, ((Number) row.get("FID")).longValue());
        assertEquals(taxtype, row.get("FTAXTYPE"));
        // compareTo ignores scale, so an expected 15 matches a stored 15.00.
        assertEquals(0, new BigDecimal(amount).compareTo((BigDecimal) row.get("FBQYBTSE")));
    }

    @Test
    public void tcretCopiesTaxTotalsPerDeclarationOnce() {
        // Declaration 601 has two 印花税 amounts, 10 and 5, and one 房产税 of 7; summing per declaration
        // and tax type gives 15 and 7 for 601 and 1 for 602.
        insert("insert into t_tcret_ccxws_zb_hb (fid, fsbbid, ftaxtype, fybse) values (?, ?, ?, ?)",
                new Object[]{1, "601", "印花税", 10}, new Object[]{2, "601", "印花税", 5}, new Object[]{3, "601", "房产税", 7},
                new Object[]{4, "602", "印花税", 1});

        assertEquals(SYNCED, new EntryDataSynchronizeTcretToTam().beforeExecuteSqlWithResult("1.0", "1", "taxc", "x.sql").getLog());

        List<Map<String, Object>> rows = entries();
        assertEquals(3, rows.size());
        assertEntry(rows.get(0), 601, "印花税", "15");
        assertEntry(rows.get(1), 601, "房产税", "7");
        assertEntry(rows.get(2), 602, "印花税", "1");
        // A second run must report ALREADY and leave the three rows unchanged.
        assertEquals(ALREADY, new EntryDataSynchronizeTcretToTam().beforeExecuteSqlWithResult("1.0", "1", "taxc", "x.sql").getLog());
        assertEquals(3, entries().size());
    }

    @Test
    public void tcwatCopiesSumRowsOfWaterDeclarationsAndADuplicateKeyCountsAsSynced() {
        // Only declarations 11 and 12 have szys types, so declaration 13's sum row of 99 must not
        // be copied.
        insert("insert into t_tctb_declare_main (fid, fnsrtype) values (?, ?)",
                new Object[]{11, "szys_a"}, new Object[]{12, "szys_b"}, new Object[]{13, "zzsybnsr"});
        // Only rows with fewblxh "sum" are expected to move, so 8 and 4 are copied and the line-1
        // row of 3 is not.
        insert("insert into t_tcwat_declare_a_tax (fid, fsbbid, fewblxh, fbqybtse) values (?, ?, ?, ?)",
                new Object[]{1, "11", "sum", 8}, new Object[]{2, "11", "1", 3}, new Object[]{3, "12", "sum", 4},
                new Object[]{4, "13", "sum", 99});
        // the entry ids the upgrade takes next are already used by another declaration's entries
        long next = Database.newId();
        // Two fid 99 entries hold next + 1 and next + 2; entries later holds them plus the copies
        // for 11 and 12, four rows, with the copies first as order is by fid.
        insert("insert into t_tam_declare_entry (fentryid, fid) values (?, ?)", new Object[]{next + 1, 99}, new Object[]{next + 2, 99});

        // The first run meets the taken ids and is expected to report ALREADY; the second is
        // expected to copy and report SYNCED.
        assertEquals(ALREADY, new EntryDataSynchronizeTcwatToTam().beforeExecuteSqlWithResult("1.0", "1", "taxc", "x.sql").getLog());
        assertEquals(SYNCED, new EntryDataSynchronizeTcwatToTam().beforeExecuteSqlWithResult("1.0", "1", "taxc", "x.sql").getLog());

        List<Map<String, Object>> rows = entries();
        assertEquals(4, rows.size());
        assertEntry(rows.get(0), 11, "", "8");
        assertEntry(rows.get(1), 12, "", "4");
    }

    @Test
    public void prepaidVatEntriesMoveOnceAndRowsWithoutNumericTaxTypeAreSkipped() {
        // Only 21 and 22 are zzsyjskb declarations, so entry 3 of declaration 23 stays behind.
        insert("insert into t_tctb_declare_main (fid, fnsrtype) values (?, ?)",
                new Object[]{21, "zzsyjskb"}, new Object[]{22, "zzsyjskb"}, new Object[]{23, "zzsybnsr"});
        // Entry 2 has the non-numeric tax type "x" and is skipped, leaving entry 1 with 5 as the
        // only row of 21 to move.
        insert("insert into t_tctb_declare_entry (fentryid, fid, ftaxtype, fewblname, fbqdybtse) values (?, ?, ?, ?, ?)",
                new Object[]{1, 21, "1", "增值税", 5}, new Object[]{2, 21, "x", "bad", 9}, new Object[]{3, 23, "1", "增值税", 7},
                new Object[]{4, 22, "2", "城市维护建设税", 2});
        // Declaration 22 already has a target entry, so its source entry 4 must not be copied
        // beside it.
        insert("insert into t_tam_declare_entry (fentryid, fid, fseq, ftaxtype) values (?, ?, ?, ?)", new Object[]{Database.newId(), 22, 2, "moved"});

        UpgradeResult result = new YjTamEntryUpgradeService().beforeExecuteSqlWithResult("1.0", "1", "taxc", "x.sql");

        assertTrue(result.isSuccess());
        assertEquals("tctb_declare_entry to tam_declare_entry success", result.getLog());
        List<Map<String, Object>> rows = entries();
        assertEquals(2, rows.size());
        assertEntry(rows.get(0), 21, "增值税", "5");
        assertEquals(1, ((Number) rows.get(0).get("FSEQ")).intValue());
        // The pre-existing fid 22 entry keeps its "moved" tax type and stays the only row for 22.
        assertEquals("moved", rows.get(1).get("FTAXTYPE"));
    }

    @Test
    public void permissionItemIsAppendedToItsHoldersAndAMissingItemFailsWithDetail() {
        // Users 5 and 6 both hold QXX0002 on tam_declare_bill, and user 6 also holds QXX0021.
        for (Object[] perm : new Object[][]{{5L, "QXX0002"}, {6L, "QXX0002"}, {6L, "QXX0021"}}) {
            TestData.save("perm_userperm", "user", perm[0], "org", 1L, "app", "tam", "entity", "tam_declare_bill", "permitem", perm[1]);
        }

        // QXX0021 has no perm_permitem row yet, so the first run is expected to fail at warning
        // level and name the item in its error info.
        UpgradeResult failed = new DeclareAppendPermItemUpgradeService().afterExecuteSqlWithResult("1.0", "1", "taxc", "x.sql");

        assertFalse(failed.isSuccess());
        assertEquals("warning", failed.getEl());
        assertTrue(failed.getErrorInfo().contains("QXX0021"));
        // Defining the item lets a rerun succeed.
        TestData.save("perm_permitem", "entity", "tam_declare_bill", "number", "QXX0021");
        assertTrue(new DeclareAppendPermItemUpgradeService().afterExecuteSqlWithResult("1.0", "1", "taxc", "x.sql").isSuccess());
        // Sorted by user, so the two holders of QXX0021 read 5 then 6; user 5 gained it through
        // the upgrade.
        DynamicObjectCollection granted = QueryServiceHelper.query("perm_userperm", "user",
                new QFilter[]{new QFilter("permitem", "=", "QXX0021")}, "user");
        assertEquals(2, granted.size());
        assertEquals(5L, granted.get(0).getLong("user"));
    }
}
