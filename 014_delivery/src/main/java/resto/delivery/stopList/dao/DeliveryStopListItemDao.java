package resto.delivery.stopList.dao;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.db.CachedEntity;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.TypedCriteria;
import resto.delivery.stopList.DeliveryStopListItem;
import resto.delivery.terminal.DeliveryTerminal;

/**
 * Stop-list items of the delivery terminals in the database, read and written in the Hibernate
 * session of the current thread. Lists returned may be changed by the caller.
 */
public class DeliveryStopListItemDao {

    /** The terminal's items that are not deleted. */
    @NotNull
    public List<DeliveryStopListItem> getAllDeliveryStopListsItems(@NotNull DeliveryTerminal terminal) {
        // Rows flagged as deleted are left out. An empty list means the terminal has no active
        // items.
        return TypedCriteria.forClass(DeliveryStopListItem.class)
                .add(DeliveryStopListItem.DELIVERY_TERMINAL_ID.isEqualTo(terminal.getId()))
                .add(DeliveryStopListItem.DELETED.isEqualTo(false))
                .list();
    }

    /** The rows of the product at the terminal, deleted ones too. */
    @NotNull
    public List<DeliveryStopListItem> getDeliveryStopListItems(@NotNull DeliveryTerminal terminal, @NotNull Product product) {
        // Deleted rows are included, and a product may have several rows at one terminal. Callers
        // must pick among them.
        return TypedCriteria.forClass(DeliveryStopListItem.class)
                .add(DeliveryStopListItem.DELIVERY_TERMINAL_ID.isEqualTo(terminal.getId()))
                .add(DeliveryStopListItem.PRODUCT.isEqualTo(product))
                .list();
    }

    /** The terminal's items that are not deleted, as {@link #getAllDeliveryStopListsItems(DeliveryTerminal)}. */
    @NotNull
    public List<DeliveryStopListItem> getDeliveryStopListsItems(@NotNull DeliveryTerminal terminal) {
        // This only delegates, so both methods must keep returning the same thing.
        return getAllDeliveryStopListsItems(terminal);
    }

    /** All items of all terminals. */
    @NotNull
    public List<DeliveryStopListItem> getDeliveryStopListsItems() {
        // This returns every row of every terminal, deleted ones included, and loads the whole
        // table.
        return TypedCriteria.forClass(DeliveryStopListItem.class).list();
    }

    /** Items changed after the revision, deleted ones too. */
    @NotNull
    public Collection<DeliveryStopListItem> getAllDeliveryStopListItems(int revision) {
        return HibernateUtil.getAllByRevision(DeliveryStopListItem.class, revision);
    }

    /** Items changed after the revision that are not deleted. */
    @NotNull
    public List<DeliveryStopListItem> getAllNotDeletedDeliveryStopListItems(int revision) {
        // The comparison is strict. With revision 10, items of revision 11 and up are returned, so
        // passing the last seen revision skips it.
        return TypedCriteria.forClass(DeliveryStopListItem.class)
                .add(CachedEntity.REVISION_PROPERTY.greaterThan(revision))
                .add(DeliveryStopListItem.DELETED.isEqualTo(false))
                .list();
    }

    public void saveOrUpdate(@NotNull DeliveryStopListItem item) {
        HibernateSession.get().saveOrUpdate(item);
    }

    /**
     * This removes the rows from the database, unlike the DELETED flag the queries filter on. An
     * empty collection does nothing.
     */
    public void removeItems(@NotNull Collection<DeliveryStopListItem> items) {
        for (DeliveryStopListItem item : items) {
            // Each delete goes to the current thread's session. It reaches the database only when
            // that session flushes.
            HibernateSession.get().delete(item);
        }
    }
}
