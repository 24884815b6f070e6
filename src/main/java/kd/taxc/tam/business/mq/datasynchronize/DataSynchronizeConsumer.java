/*
 * Consumes data-synchronization messages: each JSON text payload is deserialized into a
 * SynchronizeParam and run through the DataSynchronizeServiceImpl this consumer holds. The message
 * is acknowledged only when the response reports success. It is discarded when the response
 * reports failure or when anything is thrown.
 */
package kd.taxc.tam.business.mq.datasynchronize;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.taxc.bdtaxr.common.mq.datasynchronize.SynchronizeParam;
import kd.taxc.bdtaxr.common.vo.EngineResponse;
import kd.taxc.tam.business.synchronize.impl.DataSynchronizeServiceImpl;

/**
 * 数据同步：消费消息
 */
public class DataSynchronizeConsumer implements MessageConsumer {

    private static final Log logger = LogFactory.getLog( DataSynchronizeConsumer.class );
    private DataSynchronizeServiceImpl dataSynchronizeService = new DataSynchronizeServiceImpl();

    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker ) {
        // The payload must be a String. Any other type throws ClassCastException here, which the
        // Throwable handler below catches, so the message is discarded.
        String messageText = ( String ) message;
        logger.info( "DataSynchronize message:" + messageText );
        try {
            SynchronizeParam synchronizeParam = SerializationUtils.fromJsonString( messageText, SynchronizeParam.class );
            EngineResponse response = dataSynchronizeService.dataSynchronize( synchronizeParam );
            // A false success flag discards the message, so it is not redelivered through this
            // consumer.
            if (response.getSuccess())  acker.ack( messageId );
            else acker.discard( messageId );
        } catch ( Throwable throwable ) {
            // Catching Throwable means parse errors and service errors both end in discard rather
            // than escaping onMessage.
            logger.error( "DataSynchronize execute error", throwable );
            acker.discard( messageId );
        }
    }
}
