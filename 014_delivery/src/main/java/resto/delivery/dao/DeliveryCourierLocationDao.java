/*
 * Reads stored courier positions. One method finds a courier's newest position from the last two
 * hours. The other returns the courier's track from a start time up to now, newest first. Both
 * filter on the entity's COURIER and DATE properties. The first runs two queries in order: a
 * max-date projection, then a lookup of the rows at exactly that date.
 */
package resto.delivery.dao;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.delivery.order.DeliveryCourierLocation;
import resto.front.User;
import resto.rpc.UsesDB;

public class DeliveryCourierLocationDao {

    @UsesDB(requiresSync = false)
    @Nullable
    public DeliveryCourierLocation getLastKnownLocation(@NotNull User courier) {
        // The two-hour cutoff comes from the local clock at call time. A courier whose only rows
        // are older gets null.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, -2);
        final Date twoHoursBack = cal.getTime();
        // The projection returns the newest date in the window, or null when no row matches,
        // because the maximum over no rows is null.
        final Date maxDate = (Date) HibernateSession.get().createCriteria(DeliveryCourierLocation.class)
                .add(DeliveryCourierLocation.COURIER.isEqualTo(courier))
                // Отбрасываем устаревшие данные (старше двух часов)
                .add(DeliveryCourierLocation.DATE.greaterOrEquals(twoHoursBack))
                .setProjection(DeliveryCourierLocation.DATE.max())
                .uniqueResult();
        if (maxDate == null) {
            return null;
        } else {
            final List<DeliveryCourierLocation> existingLocations = TypedCriteria.forClass(DeliveryCourierLocation.class)
                    .add(DeliveryCourierLocation.COURIER.isEqualTo(courier))
                    .add(DeliveryCourierLocation.DATE.isEqualTo(maxDate))
                    .list();
            // Several rows can share the maximum date, and the first one in list order is
            // returned. The second query has no ordering, so which one comes first is not fixed.
            // The list can also be empty if the row disappears between the two queries.
            return existingLocations.isEmpty() ? null : existingLocations.get(0);
        }
    }

    @UsesDB(requiresSync = false)
    public List<DeliveryCourierLocation> getCourierLocations(
            User courier,
            Date startTime
    ) {
        // The upper bound is the current time, so rows dated in the future are left out, and a
        // startTime after now yields an empty list. Passing false to addOrder sorts descending by
        // date, so the latest position comes first.
        return TypedCriteria.forClass(DeliveryCourierLocation.class)
                .add(DeliveryCourierLocation.COURIER.isEqualTo(courier))
                .add(DeliveryCourierLocation.DATE.greaterOrEquals(startTime))
                .add(DeliveryCourierLocation.DATE.lessOrEquals(new DateTime().toDate()))
                .addOrder(DeliveryCourierLocation.DATE, false)
                .list();
    }
}
