/*
 * Drives DeclareMainChangeEventService.handleEvent with hand-written JSON event sources and
 * checks, through the recorded MQ messages, which declare change events become taxable-list
 * messages. setUp empties the recorder before each test, so getMessages holds only what the
 * current handle call published. The handle helper fixes the event id "ev1", so every test can
 * check that the handler returns that id for accepted and rejected sources alike.
 */
package kd.taxc.tam.business.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mq.MQFactory;
import kd.taxc.tam.TestData;

public class DeclareMainChangeEventServiceTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    static Object handle(String source) {
        return new DeclareMainChangeEventService().handleEvent(new KDBizEvent("ev1", "tsate.declare.change", source));
    }

    /**
     * Parses the JSON body back into a Map; the first test compares org with 5L, so integral
     * numbers are expected to come back as longs.
     */
    static Map<?, ?> body(MQFactory.Message message) {
        return SerializationUtils.fromJsonString((String) message.getBody(), Map.class);
    }

    @Test
    public void filingEventFromTsateSendsOneTaxableListMessagePerDeclare() {
        // One "apply" operation from source "tsate" with two declares must give two messages in
        // declare order. Template type zzsybnsr maps to tax "zzs" and FR0001 to "cwbb", the
        // numeric id 11 comes back as the string "11", and the second declare, which has no org,
        // yields a body without org.
        assertEquals("ev1", handle("[{\"operate\":\"apply\",\"version\":\"3\",\"source\":\"tsate\",\"declares\":["
                + "{\"id\":11,\"templatetype\":\"zzsybnsr\",\"org\":5,\"billno\":\"B1\"},{\"id\":12,\"templatetype\":\"FR0001\"}]}]"));

        List<MQFactory.Message> sent = MQFactory.get().getMessages();
        assertEquals(2, sent.size());
        assertEquals("taxc.common.declare.taxableList", sent.get(0).getQueue());
        Map<?, ?> first = body(sent.get(0));
        assertEquals("zzs", first.get("tax"));
        assertEquals("DECLARE", first.get("event"));
        assertEquals("11", first.get("sbbid"));
        assertEquals(5L, first.get("org"));
        assertEquals("B1", first.get("billno"));
        assertEquals("cwbb", body(sent.get(1)).get("tax"));
        assertNull(body(sent.get(1)).get("org"));
    }

    @Test
    public void emptyOtherSourceUnlistedOperationOrBadJsonSendNothing() {
        // Shared tail for the two sources that differ from an accepted event only by source or
        // operation.
        String declares = ",\"declares\":[{\"id\":11,\"type\":\"zzsybnsr\"}]}]";
        // The five sources are an empty array, an apply with an empty declares list, a source
        // other than tsate, an operation other than apply, and unparsable JSON; each must still
        // return the event id and publish nothing.
        for (String source : new String[]{"[]", "[{\"operate\":\"apply\",\"source\":\"tsate\",\"declares\":[]}]",
                "[{\"operate\":\"apply\",\"source\":\"tcvat\"" + declares, "[{\"operate\":\"submit\",\"source\":\"tsate\"" + declares,
                "[{oops"}) {
            assertEquals("ev1", handle(source));
        }
        assertTrue(MQFactory.get().getMessages().isEmpty());
    }
}
