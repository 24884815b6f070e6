/*
 * Publishes a string message to a named queue in the "taxc" region through a simple publisher. It
 * logs the queue and the message, logs and swallows any publish failure, and closes the publisher
 * in every case.
 */
package kd.taxc.tam.business.mq;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

public class MQSender {
    private static final Log logger = LogFactory.getLog(MQSender.class);

    protected static void send(String queue, String message) {
        MessagePublisher pub = MQFactory.get().createSimplePublisher("taxc", queue);
        try {
            logger.info("enter MQSender send to:{}", queue);
            logger.info(message);
            pub.publish(message);
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            pub.close();
        }
    }
}
