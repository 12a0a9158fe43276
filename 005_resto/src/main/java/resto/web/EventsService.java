package resto.web;

import resto.db.hibernate.PropertyValues;
import resto.db.Guid;
import resto.back.sales.OrderPaymentEvent;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.CloseSessionEvent;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Group;
import resto.db.hibernate.PropertyValuesAllowedRaw;
import resto.db.hibernate.RestrictionUtils;
import resto.db.hibernate.TypedCriteria;
import resto.utils.DateUtils;

/**
 * Reads events of the restaurant's front from the database. Needs an open Hibernate session.
 */
public final class EventsService {

    private EventsService() {
    }

    /**
     * Closings of cash sessions on the days from the first date through the last one, of the
     * section groups and departments given (of all for null), in the order of closing.
     */
    @NotNull
    public static List<CloseSessionEvent> getCloseSessionEvents(@NotNull Date dateFrom, @NotNull Date dateTo,
                                                                @Nullable Collection<Group> groups,
                                                                @Nullable Collection<DepartmentEntity> departments) {
        // A null collection adds an always-true criterion, so it does not filter at all. Events
        // are sorted by date ascending.
        return TypedCriteria.forClass(CloseSessionEvent.class)
                .add(CloseSessionEvent.DATE.satisfies(DateUtils.getBizDaysCriteria(dateFrom, dateTo)))
                .add(groups == null ? RestrictionUtils.TRUE_CRITERION
                        : PropertyValuesAllowedRaw.ofOptionalProperty(CloseSessionEvent.GROUP).isIn(groups))
                .add(departments == null ? RestrictionUtils.TRUE_CRITERION
                        : PropertyValuesAllowedRaw.ofOptionalProperty(CloseSessionEvent.DEPARTMENT).isIn(departments))
                .addOrder(CloseSessionEvent.DATE, true)
                .list();
    }

    /** Criteria of the payments of the not deleted orders of the sessions. */
    @NotNull
    public static TypedCriteria<OrderPaymentEvent> notDeletedOrdersCriteria(@NotNull PropertyValues<Guid> sessionIds) {
        // Returned unexecuted so callers can add their own restrictions or projections before
        // listing.
        return TypedCriteria.forClass(OrderPaymentEvent.class)
                .add(OrderPaymentEvent.CRITERION_NOT_DELETED)
                .add(OrderPaymentEvent.SESSION_ID.isIn(sessionIds));
    }
}
