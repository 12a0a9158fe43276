package resto.iikonet.events;

/**
 * The answer to an events command: the events (JSON) and the names of the ids they refer to (JSON).
 */
public class EventsResponse {
    private final String events;
    private final String info;

    /**
     * Both strings already hold JSON. Serialized, they appear as escaped string values, not as
     * nested objects.
     */
    public EventsResponse(String events, String info) {
        this.events = events;
        this.info = info;
    }
}
