/*
 * Publishes declaration messages as JSON onto the taxc.bdtaxr.declare.generate queue through the
 * inherited MQSender.send.
 */
package kd.taxc.tam.business.mq.declare;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.business.mq.consumer.DeclareMQMessage;
import kd.taxc.tam.business.mq.MQSender;

public class DeclareMQSender extends MQSender {

    public static final String QUEUE = "taxc.bdtaxr.declare.generate";

    public static void sendMessage(DeclareMQMessage declareMQMessage) {
        MQSender.send(QUEUE, SerializationUtils.toJsonString(declareMQMessage));
    }

}
