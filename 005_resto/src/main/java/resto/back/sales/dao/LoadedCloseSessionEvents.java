package resto.back.sales.dao;

import java.util.Collection;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.back.sales.CloseSessionEvent;
import resto.config.Group;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.index.IntervalCriteria;

/**
 * События закрытия смен групп: смены, которые были открыты в заданном периоде.
 */
public class LoadedCloseSessionEvents {

    /** Closed sessions of the group that were open at some moment of the period, by open date. */
    @NotNull
    public Collection<CloseSessionEvent> searchByGroup(@NotNull IntervalCriteria<Date> period, @NotNull Group group) {
        return HibernateSession.execReadonly(() -> {
            TypedCriteria<CloseSessionEvent> criteria = TypedCriteria.forClass(CloseSessionEvent.class)
                    .add(CloseSessionEvent.GROUP.isEqualTo(group));
            if (period.getFrom() != null) {
                // Closed at or after the start: a session closed before the period was never open
                // in it.
                criteria.add(CloseSessionEvent.DATE.greaterOrEquals(period.getFrom()));
            }
            if (period.getTo() != null) {
                // Opened strictly before the end, so a session opened right at the end is left
                // out. A missing bound adds no condition.
                criteria.add(CloseSessionEvent.OPEN_DATE.lessThan(period.getTo()));
            }
            return criteria.addOrder(CloseSessionEvent.OPEN_DATE, true).list();
        });
    }
}
