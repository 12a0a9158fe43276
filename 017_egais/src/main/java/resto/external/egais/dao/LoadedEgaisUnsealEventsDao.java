/*
 * Indexes unseal events that still need processing by source RAR id, ordered by event date. For
 * one source, the query returns the events dated on or after the entity manager's client period
 * start date. The view is registered with the entity manager in the constructor. The query reads
 * the period start on each call, so a changed start date applies from the next call.
 */
package resto.external.egais.dao;

import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.event.RestoEvent;
import resto.external.egais.model.markinfo.EgaisUnsealEvent;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.index.IntervalCriteria;

public class LoadedEgaisUnsealEventsDao {
    /**
     * Admits only events whose status reports shouldProcess, sorted by date with nulls first.
     */
    private final DefaultIndexedView<EgaisUnsealEvent, String, Date, Guid> notProcessedUnsealEvents;
    private final AbstractMemoryEntityManager em;

    public LoadedEgaisUnsealEventsDao(AbstractMemoryEntityManager em) {
        notProcessedUnsealEvents = new DefaultIndexedView<>(
                "EgaisUnsealEvent_sourceRarId_notProcessed",
                EgaisUnsealEvent::getSourceRarId,
                IndexHashingStrategy.EQUALITY,
                event -> event.getStatus().shouldProcess(),
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                RestoEvent::getDate,
                Ordering.natural().nullsFirst(),
                false
        );

        this.em = em;
        em.addIndexedView(EgaisUnsealEvent.class, notProcessedUnsealEvents);
    }

    @NotNull
    public List<EgaisUnsealEvent> getNotProcessedUnsealEvents(@NotNull String sourceRarId) {
        final Date dateFrom = em.getClientPeriodStartDate();

        // searchRange selects on the date sort value from dateFrom upward. The result is copied
        // into a new list that is detached from the index.
        return new ArrayList<>(notProcessedUnsealEvents.searchRange(sourceRarId, IntervalCriteria.greaterOrEqualsThan(dateFrom)));
    }
}
