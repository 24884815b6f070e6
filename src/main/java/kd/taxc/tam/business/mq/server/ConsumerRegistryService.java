/*
 * Supplies the MQ business configuration by reading the classpath resource /tam/mqbizconfig.xml as
 * UTF-8 text and returning it unchanged.
 */
package kd.taxc.tam.business.mq.server;

import java.io.IOException;
import java.io.InputStream;

import kd.bos.mq.support.partition.MQConfig;
import kd.bos.util.StringUtils;

/*
* MQ BIZ CONFIG
* */
public class ConsumerRegistryService implements MQConfig {

private static final String UTF_8 = "UTF-8";

    public ConsumerRegistryService() {
    }

    @Override
    public String generateConfig() {
        String xml = null;
        try (InputStream in = ConsumerRegistryService.class.getResourceAsStream("/tam/mqbizconfig.xml")) {
            xml = StringUtils.fromInputStream(in, UTF_8);
        } catch (IOException e) {
            // A read failure terminates the whole JVM with exit code -1 instead of returning null.
            System.exit(-1);
        }
        return xml;
    }

}
