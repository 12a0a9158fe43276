/*
 * Carries the journal events that EventsApiService collects. Each UserEvent is converted into an
 * Event and appended to the list that getEvents returns, so the list is filled in place in the
 * order the events were added.
 */
package resto.api.v1.events.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import resto.utils.DateUtils;

/**
 * Events of the journal.
 */
public class EventsList {

    /**
     * An event: id, date, type, revision and attributes.
     */
    public static class Event {
        private final UUID id;
        private final Date date;
        private final String type;
        private final int revision;
        private final List<EventAttribute> attributes;

        public Event(UUID id, Date date, String type, int revision, List<EventAttribute> attributes) {
            this.id = id;
            this.date = DateUtils.copyDate(date);
            this.type = type;
            this.revision = revision;
            // The attribute list is kept and handed out as given, so changes made through
            // getAttributes show in this event.
            this.attributes = attributes;
        }

        public UUID getId() {
            return id;
        }

        public Date getDate() {
            return DateUtils.copyDate(date);
        }

        public String getType() {
            return type;
        }

        public int getRevision() {
            return revision;
        }

        public List<EventAttribute> getAttributes() {
            return attributes;
        }
    }

    /**
     * Returned as the live list; callers add to it directly, as getJournalEvents does.
     */
    private final List<Event> events = new ArrayList<>();

    public List<Event> getEvents() {
        return events;
    }
}
