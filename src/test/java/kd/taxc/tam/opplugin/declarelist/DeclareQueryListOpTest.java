/*
 * Checks submit and pay on the tam_declare_bill list, whose rows are saved as tcvat_nsrxx records
 * carrying a declaration type, a bill number and a status. One run expects five known types to be
 * submitted, an unknown type to be skipped, and the custom_opplugin_fail option variable to stay
 * "0". Another run expects one message line per failing declaration, the fail flag set to "1", and
 * pay to be refused when a financial statement is among the rows.
 */
package kd.taxc.tam.opplugin.declarelist;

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

public class DeclareQueryListOpTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    static Object declare(String type, String status) {
        // The bill number is built from the type, e.g. zzsybnsr gives zzsybnsr-1, so error lines
        // can be matched to a declaration.
        return TestData.save("tcvat_nsrxx", "type", type, "billno", type + "-1", "billstatus", status).getPkValue();
    }

    static String status(Object pk) {
        return QueryServiceHelper.queryOne("tam_declare_bill", "billstatus",
                new QFilter[]{new QFilter("id", "=", pk)}).getString("billstatus");
    }

    @Test
    public void submitRunsOnEachDeclarationTypesEntity() {
        Object[] pks = {declare("zzsybnsr", "A"), declare("zzsyjskb", "A"), declare("qysds_hdzs_jb", "A"),
                declare("FR0001", "A"), declare("ccxws", "A"), declare("qysds_unknown", "A")};
        OperateOption option = OperateOption.create();

        OperationResult result = OperationServiceHelper.executeOperate("submit", "tam_declare_bill", pks, option);

        assertTrue(result.isSuccess());
        // Only the first five keys have known types; index 5, qysds_unknown, is checked apart and
        // must stay "A".
        for (int i = 0; i < 5; i++) {
            assertEquals("B", status(pks[i]));
        }
        assertEquals("A", status(pks[5]));
        // The default "0" is returned when the variable was never set, so this passes whether the
        // operation writes "0" or nothing.
        assertEquals("0", option.getVariableValue("custom_opplugin_fail", "0"));
    }

    @Test
    public void typeErrorsAreJoinedAndFinancialStatementsAreNotPaid() {
        // Both rows are already "B", so each is expected to fail submit.
        Object[] pks = {declare("zzsybnsr", "B"), declare("qysdsnb", "B")};
        OperateOption option = OperateOption.create();

        OperationResult result = OperationServiceHelper.executeOperate("submit", "tam_declare_bill", pks, option);

        assertFalse(result.isSuccess());
        assertFalse(result.isShowMessage());
        // The errors are joined with the platform line separator; the expected order puts
        // qysdsnb-1 first, the reverse of the order of pks.
        String[] lines = result.getMessage().split(System.getProperty("line.separator"));
        assertEquals(2, lines.length);
        assertTrue(lines[0].contains("qysdsnb-1") && lines[1].contains("zzsybnsr-1"));
        assertEquals("1", option.getVariableValue("custom_opplugin_fail"));

        // The pay call mixes a submitted zzsybnsr row with an FR0002 row in status "C" and is
        // expected to fail as a whole with the financial-statement message.
        OperationResult pay = OperationServiceHelper.executeOperate("pay", "tam_declare_bill",
                new Object[]{pks[0], declare("FR0002", "C")}, OperateOption.create());

        assertFalse(pay.isSuccess());
        assertEquals("财务报表不涉及缴款", pay.getMessage());
    }
}
