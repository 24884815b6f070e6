/*
 * Checks that DeclareMQSender and DraftMQSender publish their message objects as JSON, each to its
 * own queue, by reading the MQFactory recorder. The reset is done inside the test, since the class
 * has no setUp.
 */
package kd.taxc.tam.business.mq;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mq.MQFactory;
import kd.taxc.bdtaxr.business.mq.consumer.DeclareMQMessage;
import kd.taxc.bdtaxr.business.mq.consumer.DraftMQMessage;
import kd.taxc.tam.TestData;
import kd.taxc.tam.business.mq.declare.DeclareMQSender;
import kd.taxc.tam.business.mq.draft.DraftMQSender;

public class MQSenderTest {

    @Test
    public void declareAndDraftRequestsArePublishedAsJsonOnTheirQueues() {
        TestData.reset();
        DeclareMQMessage declare = new DeclareMQMessage();
        declare.setOrg(7L);
        declare.setCategory("zzs");
        DraftMQMessage draft = new DraftMQMessage();
        draft.setCategory("qysdsjb");

        // Sending the declare first puts it at index 0 of the recorded messages and the draft at
        // index 1.
        DeclareMQSender.sendMessage(declare);
        DraftMQSender.sendMessage(draft);

        List<MQFactory.Message> sent = MQFactory.get().getMessages();
        assertEquals("taxc.bdtaxr.declare.generate", sent.get(0).getQueue());
        Map<?, ?> body = SerializationUtils.fromJsonString((String) sent.get(0).getBody(), Map.class);
        assertEquals("zzs", body.get("category"));
        // org 7 is read back as a long, so the serializer keeps it an integral number.
        assertEquals(7L, body.get("org"));
        assertEquals("taxc.bdtaxr.draft.generate", sent.get(1).getQueue());
        assertEquals("qysdsjb", SerializationUtils.fromJsonString((String) sent.get(1).getBody(), Map.class).get("category"));
    }
}
