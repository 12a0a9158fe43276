/*
 * Keeps the item sale events of one session, keyed by event id, so later documents of that session
 * and parent lookups by id need no new query. reset clears the events and sets the session that
 * isActualForSession compares against; a null session matches a null id.
 */
package resto.transfer.documents;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import resto.back.sales.ItemSaleEvent;
import resto.db.Guid;

public class ItemSaleEventsCache {
    private Guid sessionId;
    private Map<Guid, ItemSaleEvent> events = new HashMap<>();

    public boolean isActualForSession(Guid id) {
        return Objects.equals(sessionId, id);
    }

    public void add(ItemSaleEvent itemSaleEvent) {
        events.put(itemSaleEvent.getId(), itemSaleEvent);
    }

    public void addAll(Collection<ItemSaleEvent> items) {
        // An event whose id is already present replaces the stored one.
        items.forEach(item -> {ItemSaleEvent event = events.put(item.getId(), item);}
        );
    }

    public ItemSaleEvent getItem(Guid id) {
        return events.get(id);
    }

    public void reset(Guid newSessionId) {
        events.clear();
        sessionId = newSessionId;
    }

    public Iterable<ItemSaleEvent> getEvents() {
        return events.values();
    }
}
