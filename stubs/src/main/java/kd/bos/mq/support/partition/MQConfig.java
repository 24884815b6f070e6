// Stand-in for the platform's MQ configuration provider (found through META-INF/services).
package kd.bos.mq.support.partition;

public interface MQConfig {

    /** XML: <mqconfig><region name="r"><queue name="q" consumer="class"/></region></mqconfig> */
    String generateConfig();
}
