package resto.api.v1.events.dto;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * What is asked about the events of the journal: the types of events (or parts of their names).
 */
public class EventsRequestData {
    /**
     * Null or empty asks for all event types; each entry matches as a substring of a type id, case
     * ignored.
     */
    @Nullable
    private List<String> events;

    @Nullable
    public List<String> getEvents() {
        return events;
    }

    public void setEvents(@Nullable List<String> events) {
        this.events = events;
    }
}
