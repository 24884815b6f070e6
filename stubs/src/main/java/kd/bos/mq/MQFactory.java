// Stand-in for the platform's message queue: an in-process broker that delivers synchronously and records every message.
package kd.bos.mq;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.support.partition.MQConfig;

public class MQFactory {

    private static final Log LOG = LogFactory.getLog(MQFactory.class);
    private static MQFactory instance;

    /** region + "/" + queue -> consumer class name. */
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, MessageConsumer> consumers = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();

    /** One published message: where it went, its body and what became of it. */
    public static class Message {
        private final String region;
        private final String queue;
        private final String id;
        private final Object body;
        /** acked, discarded, unacked (consumer neither acked nor discarded), failed, noconsumer */
        private volatile String state;

        Message(String region, String queue, String id, Object body) {
            this.region = region;
            this.queue = queue;
            this.id = id;
            this.body = body;
        }

        public String getQueue() {
            return queue;
        }

        public String getId() {
            return id;
        }

        public Object getBody() {
            return body;
        }

        public String getState() {
            return state;
        }

        @Override
        public String toString() {
            return queue + "[" + state + "]: " + body;
        }
    }

    public static synchronized MQFactory get() {
        if (instance == null) {
            MQFactory f = new MQFactory();
            for (MQConfig config : ServiceLoader.load(MQConfig.class)) {
                f.bind(config.generateConfig());
            }
            instance = f;
        }
        return instance;
    }

    private void bind(String xml) {
        if (xml == null) {
            return;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            NodeList regions = root.getElementsByTagName("region");
            for (int i = 0; i < regions.getLength(); i++) {
                Element region = (Element) regions.item(i);
                NodeList queues = region.getElementsByTagName("queue");
                for (int j = 0; j < queues.getLength(); j++) {
                    Element queue = (Element) queues.item(j);
                    bindings.put(region.getAttribute("name") + "/" + queue.getAttribute("name"), queue.getAttribute("consumer"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad MQ config: " + xml, e);
        }
    }

    public MessagePublisher createSimplePublisher(final String region, final String queue) {
        return new MessagePublisher() {
            public void publish(Object message) {
                deliver(region, queue, message);
            }

            public void close() {
            }
        };
    }

    private void deliver(String region, String queue, Object body) {
        final Message msg = new Message(region, queue, UUID.randomUUID().toString(), body);
        synchronized (messages) {
            messages.add(msg);
        }
        MessageConsumer consumer;
        try {
            consumer = consumer(region + "/" + queue);
        } catch (ReflectiveOperationException e) {
            msg.state = "failed";
            throw new IllegalStateException("cannot create consumer of " + queue, e);
        }
        if (consumer == null) {
            msg.state = "noconsumer";
            return;
        }
        msg.state = "unacked";
        try {
            // The resend flag is always false here, because this broker delivers each message
            // exactly once. A real broker sets it to true when it delivers a message again.
            consumer.onMessage(body, msg.id, false, new MessageAcker() {
                public void ack(String messageId) {
                    msg.state = "acked";
                }

                public void discard(String messageId) {
                    msg.state = "discarded";
                }
            });
        } catch (RuntimeException e) {
            LOG.error("consumer of " + queue + " failed", e);
            msg.state = "failed";
        }
    }

    private synchronized MessageConsumer consumer(String key) throws ReflectiveOperationException {
        MessageConsumer c = consumers.get(key);
        String cls = bindings.get(key);
        if (c == null && cls != null) {
            c = (MessageConsumer) Class.forName(cls).newInstance();
            consumers.put(key, c);
        }
        return c;
    }

    /** Every message published so far, in order. */
    public List<Message> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /** Forgets the recorded messages (tests). */
    public void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
