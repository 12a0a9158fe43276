/*
 * Exposes remote operations to read the sale events and items for a date range and a set of RAR
 * ids, and to delete, undelete or renew events by id. Delete and undelete share
 * setSaleEventsDeletedImpl, which flips the deleted flag on events and their items. Renew sets
 * events and items whose status allows it back to NEW. Each bulk operation returns the number of
 * events it actually changed, not the number of ids passed in.
 */
package resto.external.egais.service;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.Arg;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.event.RestoEvent;
import resto.external.egais.dao.LoadedEgaisSaleEventsDao;
import resto.external.egais.model.markinfo.EgaisSaleEvent;
import resto.external.egais.model.markinfo.EgaisSaleEventItem;
import resto.external.egais.model.markinfo.EgaisSaleEventStatus;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.log4j.RestoLogger;

@RemoteService(name = "egaisSales")
public class EgaisSalesService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Loads the events whose date falls in the range given to betweenIncludingLower, then their
     * items. Both queries go through PropertyUtil.split1 over the id collection.
     */
    @Op
    @UsesDB
    public static Map<EgaisSaleEvent, List<EgaisSaleEventItem>> getSaleEvents(@Arg("fsRarIds") @Nullable Collection<String> fsRarIds,
                                                                             @Arg("dateFrom") @NotNull Date dateFrom,
                                                                             @Arg("dateTo") @NotNull Date dateTo) {
        Map<EgaisSaleEvent, List<EgaisSaleEventItem>> result = new HashMap<>();
        List<EgaisSaleEvent> saleEvents = PropertyUtil.split1(fsRarIds, fsRarIdsPart ->
                TypedCriteria.forClass(EgaisSaleEvent.class)
                        .add(RestoEvent.DATE.betweenIncludingLower(dateFrom, dateTo))
                        .add(EgaisSaleEvent.SOURCE_RAR_ID.isIn(fsRarIdsPart))
                        .list()
        );
        // Collectors.toMap throws IllegalStateException if two events share an id.
        Map<Guid, EgaisSaleEvent> eventsById = saleEvents.stream().collect(Collectors.toMap(Entity::getId, e -> e));

        Collection<Guid> saleEventIds = saleEvents.stream().map(Entity::getId).collect(Collectors.toList());
        List<EgaisSaleEventItem> saleEventItems = PropertyUtil.split1(saleEventIds, saleEventIdsPart ->
                TypedCriteria.forClass(EgaisSaleEventItem.class)
                        .add(EgaisSaleEventItem.SALE_EVENT_ID.isIn(saleEventIdsPart))
                        .list()
        );
        // Groups the items by their saleEventId, so the result can be assembled from the items
        // side.
        Map<Guid, List<EgaisSaleEventItem>> itemsByEventId = saleEventItems.stream()
                .collect(Collectors.groupingBy(EgaisSaleEventItem::getSaleEventId, LinkedHashMap::new, Collectors.toList()));

        // Only events with at least one item appear in the result. For events A and B where only A
        // has items, the map holds A alone.
        for (Map.Entry<Guid, List<EgaisSaleEventItem>> entry : itemsByEventId.entrySet()) {
            EgaisSaleEvent egaisSaleEvent = eventsById.get(entry.getKey());
            result.put(egaisSaleEvent, entry.getValue());
        }

        return result;
    }

    @Op(waitFlush = true)
    public static int deleteSaleEvents(@Arg("ids") @NotNull Collection<Guid> ids) {
        return setSaleEventsDeletedImpl(ids, true);
    }

    @Op(waitFlush = true)
    public static int unDeleteSaleEvents(@Arg("ids") @NotNull Collection<Guid> ids) {
        return setSaleEventsDeletedImpl(ids, false);
    }

    @Op(waitFlush = true)
    public static int renewSaleEvents(@Arg("ids") @NotNull Collection<Guid> ids) {
        int renewed = 0;
        Map<Guid, List<EgaisSaleEventItem>> itemsBySaleEventIds =
                RestoServiceLocator.get(LoadedEgaisSaleEventsDao.class).getItemsToProcessBySaleEventIds(ids);
        for (Map.Entry<Guid, List<EgaisSaleEventItem>> entry : itemsBySaleEventIds.entrySet()) {
            EgaisSaleEvent event = RestoServiceLocator.get(EntityManager.class).getStrict(EgaisSaleEvent.class, entry.getKey());
            if (event.getStatus().mayRenew()) {
                event.setStatus(EgaisSaleEventStatus.NEW);
                event.setDeleted(false);
                renewed++;
            }
            for (EgaisSaleEventItem saleEventItem : entry.getValue()) {
                if (saleEventItem.getStatus().mayRenew()) {
                    saleEventItem.setStatus(EgaisSaleEventStatus.NEW);
                    saleEventItem.setDeleted(false);
                }
            }
        }
        return renewed;
    }

    /**
     * Uses getAllItemsBySaleEventIds, so events are reached only through the entries it returns.
     * getStrict loads each event by the entry's key.
     */
    private static int setSaleEventsDeletedImpl(Collection<Guid> ids, boolean deleted) {
        int changed = 0;
        Map<Guid, List<EgaisSaleEventItem>> itemsBySaleEventIds =
                RestoServiceLocator.get(LoadedEgaisSaleEventsDao.class).getAllItemsBySaleEventIds(ids);
        for (Map.Entry<Guid, List<EgaisSaleEventItem>> entry : itemsBySaleEventIds.entrySet()) {
            EgaisSaleEvent event = RestoServiceLocator.get(EntityManager.class).getStrict(EgaisSaleEvent.class, entry.getKey());
            // Counts only real changes: deleting ids [a, b] where a is already deleted returns 1.
            // Item flag changes are applied but not counted.
            if (event.isDeleted() != deleted) {
                event.setDeleted(deleted);
                changed++;
            }
            for (EgaisSaleEventItem saleEventItem : entry.getValue()) {
                if (saleEventItem.isDeleted() != deleted)
                    saleEventItem.setDeleted(deleted);
            }
        }

        return changed;
    }
}
