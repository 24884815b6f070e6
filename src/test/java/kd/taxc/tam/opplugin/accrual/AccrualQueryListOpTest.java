/*
 * Checks the submit list operation on tam_declare_main_tsd, whose rows are stored and read back as
 * tpo_declare_main_tsd records. Draft rows with billstatus "A" are saved, submitted in one call
 * through OperationServiceHelper, and their billstatus is queried afterwards. The test expects
 * rows of tax type 1, of type 2 with account set type "bd", and of type 3 to reach "B", and a
 * repeated submit to be refused.
 */
package kd.taxc.tam.opplugin.accrual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.tam.TestData;

public class AccrualQueryListOpTest {

    @Before
    public void setUp() {
        // Clears the saved test data so that rows from one test never reach the next.
        TestData.reset();
    }

    /**
     * Reads billstatus of the one row of the given entity whose id equals pk.
     */
    static String status(String entity, Object pk) {
        return QueryServiceHelper.queryOne(entity, "billstatus", new QFilter[]{new QFilter("id", "=", pk)}).getString("billstatus");
    }

    @Test
    public void rowsAreSubmittedOnTheAccrualBillOfTheirTaxAndAccountSetType() {
        Object vat = TestData.save("tpo_declare_main_tsd", "taxtype", 1L, "billstatus", "A").getPkValue();
        Object incomeLocal = TestData.save("tpo_declare_main_tsd", "taxtype", 2L, "accountsettype", "bd", "billstatus", "A").getPkValue();
        Object incomeOther = TestData.save("tpo_declare_main_tsd", "taxtype", 2L, "accountsettype", "xx", "billstatus", "A").getPkValue();
        // a property-tax accrual draft: its accrual bill is the same row
        TestData.save("tpo_declare_main_tsd", "id", 901L, "taxtype", 3L, "billstatus", "A");

        OperationServiceHelper.executeOperate("submit", "tam_declare_main_tsd",
                new Object[]{vat, incomeLocal, incomeOther, 901L}, OperateOption.create());

        assertEquals("B", status("tpo_declare_main_tsd", vat));
        assertEquals("B", status("tpo_declare_main_tsd", incomeLocal));
        // Account set type "xx" is not "bd", so this type 2 row is expected to stay a draft.
        assertEquals("A", status("tpo_declare_main_tsd", incomeOther));
        assertEquals("B", status("tpo_declare_main_tsd", 901L));

        // submitting again fails on the accrual bill, and so does the list operation
        OperationResult again = OperationServiceHelper.executeOperate("submit", "tam_declare_main_tsd",
                new Object[]{vat}, OperateOption.create());
        // The row is already "B", so the second submit must fail; its message is also given as the
        // assertion's failure text.
        assertFalse(again.isSuccess());
        assertTrue(again.getMessage(), again.getMessage().contains("does not allow operation \"submit\""));
    }
}
