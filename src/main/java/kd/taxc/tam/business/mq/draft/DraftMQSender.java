/*
 * Publishes draft-generation requests by serializing each DraftMQMessage to JSON and sending it to
 * the fixed queue through the inherited send method.
 */
package kd.taxc.tam.business.mq.draft;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.business.mq.consumer.DraftMQMessage;
import kd.taxc.tam.business.mq.MQSender;

public class DraftMQSender  extends MQSender {

    public static final String QUEUE = "taxc.bdtaxr.draft.generate";

    public static void sendMessage(DraftMQMessage draftMQMessage){
        send(QUEUE, SerializationUtils.toJsonString(draftMQMessage));
    }
}
