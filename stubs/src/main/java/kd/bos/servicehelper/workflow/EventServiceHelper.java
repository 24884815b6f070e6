// Stand-in for the platform's business event service: raised events are recorded in memory.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

public class EventServiceHelper {

    private static final List<String[]> EVENTS = new ArrayList<>();

    public static void triggerEventSubscribe(String eventNumber, String source) {
        synchronized (EVENTS) {
            EVENTS.add(new String[]{eventNumber, source});
        }
    }

    /** Every raised event as {number, source}, in order. */
    public static List<String[]> getRaisedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
