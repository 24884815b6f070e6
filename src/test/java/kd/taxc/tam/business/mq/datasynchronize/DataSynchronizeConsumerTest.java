package kd.taxc.tam.business.mq.datasynchronize;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tam.TestData;

public class DataSynchronizeConsumerTest {

    static final String QUEUE = "taxc.tam.declare.datasynchronize";

    @Before
    public void setUp() {
        TestData.reset();
    }

    static MQFactory.Message publish(String json) {
        MQFactory.get().createSimplePublisher("taxc", QUEUE).publish(json);
        List<MQFactory.Message> messages = MQFactory.get().getMessages();
        return messages.get(messages.size() - 1);
    }

    static DynamicObjectCollection entries(long sbbid) {
        return QueryServiceHelper.query("tam_declare_entry", "taxtype,bqybtse,sequence,zerodeclare",
                new QFilter[]{new QFilter("sbbid", "=", sbbid)}, "sequence");
    }

    @Test
    public void zzsDeclarationEntriesReplaceTamEntriesAndAck() {
        TestData.save("tctb_declare_entry", "sbbid", 501L, "ewblxh", "1", "ewblname", "vat", "bqdybtse", new BigDecimal("100.50"));
        TestData.save("tctb_declare_entry", "sbbid", 501L, "ewblxh", "3", "ewblname", "city", "bqdybtse", new BigDecimal("7"));
        TestData.save("tam_declare_entry", "sbbid", 501L, "taxtype", "old", "sequence", 9);
        TestData.save("bdtaxr_sysparam", "app", "tcvat", "key", "zerodeclare", "org", 1L, "value", true);

        MQFactory.Message message = publish("{\"id\":501,\"templateType\":\"zzsybnsr\",\"orgId\":1}");

        assertEquals("acked", message.getState());
        DynamicObjectCollection rows = entries(501L);
        assertEquals(2, rows.size());
        DynamicObject first = rows.get(0);
        assertEquals("增值税", first.getString("taxtype"));
        assertEquals(0, new BigDecimal("100.50").compareTo(first.getBigDecimal("bqybtse")));
        assertEquals(1, first.getInt("sequence"));
        assertEquals("true", first.getString("zerodeclare"));
        assertEquals("城市维护建设税", rows.get(1).getString("taxtype"));
        assertEquals(3, rows.get(1).getInt("sequence"));
    }
}
