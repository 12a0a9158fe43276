/*
 * Keeps three in-memory indexed views over EGAIS sale events and their items, and registers them
 * with the entity manager in the constructor. Event lookup returns one source RAR id's events that
 * pass shouldProcess and are dated at or after the client period start. Item lookups take sale
 * event ids, read matching items from either the to-process view or the full view, and group them
 * by sale event id. Ids with no matching items get no key in the returned map.
 */
package resto.external.egais.dao;

import com.google.common.base.Predicates;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.event.RestoEvent;
import resto.external.egais.model.markinfo.EgaisSaleEvent;
import resto.external.egais.model.markinfo.EgaisSaleEventItem;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.index.IntervalCriteria;

/**
 * Данный DAO-класс предоставляет доступ к {@link EgaisSaleEvent событиям продажи} и их позициям.
 * Кеширует события продажи в памяти для более удобного доступа к данным.
 */
public class LoadedEgaisSaleEventsDao {

    /**
     * Keyed by source RAR id and holding only events whose shouldProcess is true, with the event
     * date as the range key so that searchRange can filter by date.
     */
    private final DefaultIndexedView<EgaisSaleEvent, String, Date, Guid> saleEventsToProcess = new DefaultIndexedView<>(
            "EgaisSaleEvent_sourceRarId_notProcessed",
            EgaisSaleEvent::getSourceRarId, IndexHashingStrategy.EQUALITY,
            EgaisSaleEvent::shouldProcess,
            Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
            RestoEvent::getDate, Ordering.natural().nullsFirst(),
            false
    );

    /**
     * Same layout for items, keyed by their sale event id and holding only items whose
     * shouldProcess is true.
     */
    private final DefaultIndexedView<EgaisSaleEventItem, Guid, Date, Guid> itemsToProcessBySaleEvent = new DefaultIndexedView<>(
            "EgaisSaleEventItem_saleEventId_notProcessed",
            EgaisSaleEventItem::getSaleEventId, IndexHashingStrategy.EQUALITY,
            EgaisSaleEventItem::shouldProcess,
            Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
            RestoEvent::getDate, Ordering.natural().nullsFirst(),
            false
    );

    /**
     * Holds every item regardless of state, because the filter always accepts.
     */
    private final DefaultIndexedView<EgaisSaleEventItem, Guid, Date, Guid> allItemsBySaleEvent = new DefaultIndexedView<>(
            "EgaisSaleEventItem_saleEventId_all",
            EgaisSaleEventItem::getSaleEventId, IndexHashingStrategy.EQUALITY,
            Predicates.alwaysTrue(),
            Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
            RestoEvent::getDate, Ordering.natural().nullsFirst(),
            false
    );

    private final AbstractMemoryEntityManager em;

    public LoadedEgaisSaleEventsDao(AbstractMemoryEntityManager em) {
        this.em = em;
        // The views are field initialisers, so they already exist when they are registered here.
        em.addIndexedView(EgaisSaleEvent.class, saleEventsToProcess);
        em.addIndexedView(EgaisSaleEventItem.class, itemsToProcessBySaleEvent);
        em.addIndexedView(EgaisSaleEventItem.class, allItemsBySaleEvent);
    }

    /**
     * Получение списка событий продажи перед их обработкой.
     *
     * @return события продажи для {@code sourceRarId}, подлежащие обработке, начиная с даты начала клиентского периода
     */
    public List<EgaisSaleEvent> getSaleEventsToProcess(@NotNull String sourceRarId) {
        Date dateFrom = em.getClientPeriodStartDate();
        // Events dated before the client period start are skipped, and the result is copied into a
        // new list.
        return new ArrayList<>(saleEventsToProcess.searchRange(sourceRarId, IntervalCriteria.greaterOrEqualsThan(dateFrom)));
    }

    public Map<Guid, List<EgaisSaleEventItem>> getItemsToProcessBySaleEvents(@NotNull Collection<EgaisSaleEvent> saleEvents) {
        // Collecting into a set collapses duplicate events, so each id is looked up once.
        Set<Guid> saleEventIds = saleEvents.stream().map(Entity::getId).collect(Collectors.toSet());
        return getItemsToProcessBySaleEventIds(saleEventIds);
    }

    @NotNull
    public Map<Guid, List<EgaisSaleEventItem>> getItemsToProcessBySaleEventIds(@NotNull Collection<Guid> saleEventIds) {
        // For ids {A, B} where only A has items a1 and a2, the result is {A=[a1, a2]}, and B gets
        // no key.
        return itemsToProcessBySaleEvent.getAll(saleEventIds).stream()
                .collect(Collectors.groupingBy(EgaisSaleEventItem::getSaleEventId));
    }

    @NotNull
    public Map<Guid, List<EgaisSaleEventItem>> getAllItemsBySaleEventIds(@NotNull Collection<Guid> saleEventIds) {
        // Works like the to-process lookup but also returns items that are already processed.
        return allItemsBySaleEvent.getAll(saleEventIds).stream()
                .collect(Collectors.groupingBy(EgaisSaleEventItem::getSaleEventId));
    }
}
