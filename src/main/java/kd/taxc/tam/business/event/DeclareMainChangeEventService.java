/*
 * Receives business events about declaration forms and parses the event source as a JSON list, of
 * which only the first entry is used. From that entry it reads the declarations, the operation,
 * the model version and the source app. Messages are sent only when the source is "tsate" and the
 * operation is one of seven listed, with one message per declaration on queue
 * "taxc.common.declare.taxableList". handleEvent returns the event id in every path, including
 * empty input and exceptions, which are logged and not rethrown.
 */
package kd.taxc.tam.business.event;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.enums.tpo.DeclareOperationEnum;
import kd.taxc.bdtaxr.common.enums.tpo.ModelVersionEnum;
import kd.taxc.bdtaxr.common.mq.DeclareMQEvent;
import kd.taxc.bdtaxr.common.mq.DeclareMQMessage;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.mq.DeclareMQType;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;

import org.apache.commons.collections4.CollectionUtils;

public class DeclareMainChangeEventService implements IEventServicePlugin {
    private static Log logger = LogFactory.getLog(DeclareMainChangeEventService.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        logger.info("DeclareMainChangeEventService,event id:{},number:{}", evt.getEventId(), evt.getEventNumber());
        // Every failure below, including cast errors and send failures, ends in the catch and is
        // only logged.
        try {
            // 获取业务数据，存在多条数据
            List<LinkedHashMap> paramList = SerializationUtils.fromJsonString(evt.getSource(), List.class);
            // 无数据，返回事件ID
            if (CollectionUtils.isEmpty(paramList)) {
                logger.error("DeclareMainChangeEventService paramList isEmpty.");
                return evt.getEventId();
            }
            // 只取第一条事件信息
            if (paramList.size() > 0) {
                Map<String, Object> params = paramList.get(0);
                if (ObjectUtils.isEmpty(params)) {
                    logger.error("DeclareMainChangeEventService params isEmpty.");
                    return evt.getEventId();
                }
                // 申报表单据信息
                List<Map<String, Object>> declares = (List<Map<String, Object>>) params.get("declares");
                if (CollectionUtils.isEmpty(declares)) {
                    logger.error("DeclareMainChangeEventService declares isEmpty.");
                    return evt.getEventId();
                }
                // 申报表操作类型
                DeclareOperationEnum operate = DeclareOperationEnum.getEnumByKey((String) params.get("operate"));
                // 申报表版本类型
                ModelVersionEnum version = ModelVersionEnum.getEnumByKey((String) params.get("version"));
                // 业务数据来源应用
                Object sourceAppid = params.get("source");
                // 根据业务数据的不同操作，在 doBusiness 方法体内处理，处理中发送MQ
                doBusiness(declares, operate, version, sourceAppid);
            }
        } catch (Exception e) {
            logger.error("DeclareMainChangeEventService error."+e.getMessage(), e);
        }
        // 返回事件ID
        return evt.getEventId();
    }

    /**
     * <p>设计规范：所有的即时处理业务都写在本方法中</p>
     * <p>接收逻辑：批量接收申报表相关事件，处理具体业务过程中，需要针对单据/数据的不同处理事件进行区分处理</p>
     */
    protected void doBusiness(List<Map<String, Object>> declares, DeclareOperationEnum operate, ModelVersionEnum version, Object sourceAppid) {
        // sourceAppid is compared with equals, so only a String exactly equal to "tsate" matches;
        // any other source sends nothing.
        if ("tsate".equals(sourceAppid) && getSqzlOperateList().contains(operate)) {
            doWriteBackYbqd(declares, operate, version);
        }
    }

    private List<DeclareOperationEnum> getSqzlOperateList() {
        // Builds a new fixed list on each call; operations outside these seven are ignored for
        // "tsate" events.
        return Arrays.asList(DeclareOperationEnum.DIRECTDECLARE, DeclareOperationEnum.DIRECTPAY, DeclareOperationEnum.CANCELAPPLY, DeclareOperationEnum.CANCELPAY,
                DeclareOperationEnum.INVALID, DeclareOperationEnum.APPLY, DeclareOperationEnum.PAY);
    }

    private void doWriteBackYbqd(List<Map<String, Object>> declares, DeclareOperationEnum operate, ModelVersionEnum version) {
        // Messages go out in declaration order; if one build or send throws, the rest of the list
        // is skipped and the exception reaches handleEvent's catch.
        for (Map<String, Object> declare : declares) {
            DeclareMQMessage message = newDeclareMQMessage(declare, operate, version);
            DeclareMQSender.send("taxc.common.declare.taxableList", JsonUtil.toJson(message));
        }
    }

    private DeclareMQMessage newDeclareMQMessage(Map<String, Object> declare, DeclareOperationEnum operate, ModelVersionEnum version) {
        DeclareMQMessage message = new DeclareMQMessage();
        String entityType;
        // MODEL3 declarations name their type in "templatetype", the others in "type". The same
        // string sets both the tax kind, through TemplateTypeConstant, and declareType.
        if (ModelVersionEnum.MODEL3 == version) {
            entityType = (String) declare.get("templatetype");
        } else {
            entityType = (String) declare.get("type");
        }
        message.setTax(TemplateTypeConstant.getTypeByValue(entityType));
        message.setTopic(DeclareMQType.DECLARE.name());
        message.setEvent(DeclareMQEvent.match(operate.getOperation()));
        message.setSbbid(String.valueOf(declare.get("id")));
        // org is set only when the value is a Long; any other type, such as an Integer or a
        // String, leaves it unset, and the same rule applies to taxauthority below.
        if(declare.get("org")!=null && declare.get("org") instanceof Long){
        	  message.setOrg(Long.valueOf(String.valueOf(declare.get("org"))));
        }
      
        // String.valueOf turns a missing key into the text "null" rather than null, for these and
        // the following string fields.
        message.setSkssqq(String.valueOf(declare.get("skssqq")));
        message.setSkssqz(String.valueOf(declare.get("skssqz")));
        message.setDeclareType(entityType);
        message.setBillno(String.valueOf(declare.get("billno")));
        message.setDeclarestatus(String.valueOf(declare.get("declarestatus")));
        message.setPaystatus(String.valueOf(declare.get("paystatus")));
        if(declare.get("taxauthority")!=null && declare.get("taxauthority") instanceof Long){
        	  message.setTaxauthority(Long.valueOf(String.valueOf(declare.get("taxauthority"))));
        }
      
        return message;
    }
}
