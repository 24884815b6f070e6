// Replacement for the tax base module's declaration message sender (publishes through the platform MQ, region "taxc").
package kd.taxc.bdtaxr.common.mq;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;

public class DeclareMQSender {
    public static final String REGION = "taxc";
    /** Queue of the taxable listing, which follows the declarations' statuses. */
    public static final String TAXABLE_LIST_QUEUE = "taxc.common.declare.taxableList";

    public static void send(String queue, String message) {
        MessagePublisher publisher = MQFactory.get().createSimplePublisher(REGION, queue);
        try {
            publisher.publish(message);
        } finally {
            publisher.close();
        }
    }

    /** Publishes the state of a tcvat_nsrxx declaration with the pay date and action (pay / cancelpay). */
    public static void sendMQ(DynamicObject declare, Date payDate, String topic, String act) {
        DeclareMQMessage message = new DeclareMQMessage();
        String type = declare.getString("type");
        message.setTax(TemplateTypeConstant.getTypeByValue(type));
        message.setTopic(topic);
        message.setEvent(DeclareMQEvent.match(act));
        message.setSbbid(declare.getString("id"));
        message.setOrg(toId(declare.get("org")));
        message.setSkssqq(DateUtils.format(declare.getDate("skssqq")));
        message.setSkssqz(DateUtils.format(declare.getDate("skssqz")));
        message.setDeclareType(type);
        message.setBillno(declare.getString("billno"));
        message.setDeclarestatus(declare.getString("declarestatus"));
        message.setPaystatus(declare.getString("paystatus"));
        message.setTaxauthority(toId(declare.get("taxauthority")));
        message.setPaydate(DateUtils.format(payDate));
        send(TAXABLE_LIST_QUEUE, JsonUtil.toJson(message));
    }

    private static Long toId(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || !value.toString().matches("-?\\d+") ? null : Long.valueOf(value.toString());
    }
}
