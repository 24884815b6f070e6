// Stand-in for the platform's business event: id, event number and source text.
package kd.bos.bec.model;

public class KDBizEvent {

    private final Object eventId;
    private final String eventNumber;
    private final String source;

    public KDBizEvent(Object eventId, String eventNumber, String source) {
        this.eventId = eventId;
        this.eventNumber = eventNumber;
        this.source = source;
    }

    public Object getEventId() {
        return eventId;
    }

    public String getEventNumber() {
        return eventNumber;
    }

    public String getSource() {
        return source;
    }
}
