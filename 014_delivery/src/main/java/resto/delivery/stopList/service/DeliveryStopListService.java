/*
 * Maintains stop-list entries for delivery terminals through a DeliveryStopListItemDao fetched
 * from RestoServiceLocator on each call. Saving an entry upserts it: an existing terminal/product
 * entry is reused, after collapsing duplicates to the one with the highest revision. Otherwise a
 * new entry is created. Deletion by terminal or by product only sets the deleted flag.
 * clearAllStopLists removes rows outright and first records a removedFromStopList user event for
 * each entry whose terminal is outside the current department.
 */
package resto.delivery.stopList.service;

import com.sun.istack.internal.NotNull;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import resto.back.store.Product;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.HibernateSession;
import resto.delivery.stopList.DeliveryStopListItem;
import resto.delivery.stopList.dao.DeliveryStopListItemDao;
import resto.delivery.terminal.DeliveryTerminal;
import resto.event.UserEventBuilder;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;

@RemoteService(name = "deliveryStopList")
public class DeliveryStopListService {

    /**
     * Every entry the DAO returns for the terminal is flagged and saved one at a time, and the
     * rows stay in the table.
     */
    @UsesDB(requiresSync = false, write = true)
    public static void setStopListItemsDeleted(@NotNull DeliveryTerminal terminal) {

        final DeliveryStopListItemDao stopListItemDao = RestoServiceLocator.get(DeliveryStopListItemDao.class);
        final List<DeliveryStopListItem> stopListItems = stopListItemDao.getAllDeliveryStopListsItems(terminal);

        for (DeliveryStopListItem stopListItem : stopListItems) {
            stopListItem.setDeleted(true);
            stopListItemDao.saveOrUpdate(stopListItem);
        }
    }

    @UsesDB(requiresSync = false, write = true)
    public static void setStopListItemsDeleted(@NotNull DeliveryTerminal terminal, @NotNull Set<Product> products) {

        // Products with no entry for this terminal are skipped, since nothing is created for them.
        for (Product product : products) {
            setStopListItemDeleted(terminal, product, true);
        }
    }

    @UsesDB(requiresSync = false, write = true)
    private static void setStopListItemDeleted(@NotNull DeliveryTerminal terminal, @NotNull Product product, @NotNull boolean deleted) {

        final DeliveryStopListItemDao stopListItemsDao = RestoServiceLocator.get(DeliveryStopListItemDao.class);
        final List<DeliveryStopListItem> stopListItems = stopListItemsDao.getDeliveryStopListItems(terminal, product);

        if (!stopListItems.isEmpty()) {

            // Duplicates are collapsed first so the flag lands on the single surviving row instead
            // of a copy that is about to be removed.
            final DeliveryStopListItem stopListItem = checkAndFixExceedDeliveryStopListItems(stopListItemsDao, stopListItems);
            stopListItem.setDeleted(deleted);
            stopListItemsDao.saveOrUpdate(stopListItem);
        }
    }

    @UsesDB(requiresSync = false, write = true)
    public static void saveStopListItem(@NotNull DeliveryTerminal terminal, @NotNull Product product, @NotNull BigDecimal balance) {

        final DeliveryStopListItemDao stopListItemsDao = RestoServiceLocator.get(DeliveryStopListItemDao.class);
        final List<DeliveryStopListItem> stopListItems = stopListItemsDao.getDeliveryStopListItems(terminal, product);

        final DeliveryStopListItem stopListItem;

        // When there is no entry for the pair, a new one is built with the given balance.
        // Otherwise the survivor's balance is overwritten.
        if (stopListItems.isEmpty()) {
            stopListItem = new DeliveryStopListItem(terminal, product, balance);
        } else {
            stopListItem = checkAndFixExceedDeliveryStopListItems(stopListItemsDao, stopListItems);
            stopListItem.setBalance(balance);

            // Saving a soft-deleted entry reactivates it, so a new balance always leaves the entry
            // active.
            if (stopListItem.isDeleted()) {
                stopListItem.setDeleted(false);
            }
        }

        stopListItemsDao.saveOrUpdate(stopListItem);
    }

    // лучше сразу проверять, чтоб больше одного не было
    @NotNull
    private static DeliveryStopListItem checkAndFixExceedDeliveryStopListItems(@NotNull DeliveryStopListItemDao stopListItemsDao, @NotNull List<DeliveryStopListItem> stopListItems) {

        if (stopListItems.isEmpty()) {
            throw new AssertionError("stopListItems is empty");
        }
        DeliveryStopListItem stopListItem = stopListItems.get(0);

        if (stopListItems.size() > 1) {

            for (int i = 1; i < stopListItems.size(); i++) {

                if (stopListItems.get(i).getRevision() > stopListItem.getRevision())
                    stopListItem = stopListItems.get(i);
            }

            // This mutates the caller's list so that it holds only the losers, which are then
            // deleted through the DAO.
            stopListItems.remove(stopListItem);
            stopListItemsDao.removeItems(stopListItems);
        }

        return stopListItem;
    }

    @NotNull
    public static Collection<DeliveryStopListItem> getAllDeliveryStopListItems(int revision) {

        return RestoServiceLocator.get(DeliveryStopListItemDao.class).getAllDeliveryStopListItems(revision);
    }

    public static void clearAllStopLists() {

        final DeliveryStopListItemDao stopListItemDao = RestoServiceLocator.get(DeliveryStopListItemDao.class);
        final List<DeliveryStopListItem> deliveryStopListItemList = stopListItemDao.getDeliveryStopListsItems();

        // Events are recorded before the rows are removed. Each event reads the item's terminal
        // name, product name and balance.
        fireRemovedFromStopList(deliveryStopListItemList);

        stopListItemDao.removeItems(deliveryStopListItemList);

    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireRemovedFromStopList(DeliveryStopListItem stopListItem) {

        // The event carries the terminal name, product name and balance, and it is saved in the
        // current Hibernate session.
        final UserEventBuilder builder = new UserEventBuilder("removedFromStopList");
        setCommonStopListAttributes(stopListItem, builder);
        HibernateSession.get().save(builder.getEvent());
    }

    public static void fireRemovedFromStopList(List<DeliveryStopListItem> removedStopListItems) {

        for (DeliveryStopListItem sli : removedStopListItems) {

            // Only entries of terminals outside the current department produce an event, and the
            // department's own entries are dropped without one.
            final boolean fireEventNeeded = !sli.getDeliveryTerminal().belongsToCurrentDepartment();

            if (fireEventNeeded) {

                fireRemovedFromStopList(sli);
            }
        }
    }

    private static void setCommonStopListAttributes(DeliveryStopListItem stopListItem, UserEventBuilder builder) {
        // getDeliveryTerminal and getProduct are dereferenced without a check, so a passed item
        // must be fully populated.
        builder.setAttribute("deliveryTerminal", stopListItem.getDeliveryTerminal().getName());
        builder.setAttribute("deliveryProduct", stopListItem.getProduct().getName());
        builder.setAttribute("deliveryStopListBalance", stopListItem.getBalance());
    }

}
