/*
 * Stores two positions of one courier, one at noon today and one at noon the day before. It then
 * checks that loadCourierLocationsDaily of deliveryCourierLocations, called over RPC with the
 * courier and today's noon, returns only today's position. The EDI system row is saved in the same
 * transaction that builds the courier user. The positions are saved in a revision-updating
 * Hibernate session before the RPC call reads them.
 */
package resto.delivery.services;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.hibernate.HibernateSession;
import resto.delivery.order.DeliveryCourierLocation;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.front.User;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;

/**
 * The courier app sends where its courier is; {@code deliveryCourierLocations} gives the
 * positions of a courier on a day.
 */
public class DeliveryCourierLocationServiceTest {

    private final DeliveryServer delivery = new DeliveryServer();

    @Test
    public void locationsOfTheCourierOnTheDayAreRead() {
        // Only the EdiSystem is passed to save in this transaction; the User is constructed and
        // returned to serve as the courier of both positions.
        User courier = delivery.server.call(() -> delivery.server.entityManager.callTransacted(() -> {
            // every user goes through some EDI system
            delivery.server.entityManager.save(new EdiSystem(PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId(),
                    "Unspecified", EdiSystemType.UNSPECIFIED_EDI_SYSTEM));
            return new User(Guid.next(), "Bob", null, null, null, false, false, true, false);
        }));
        // Noon lies twelve hours from either midnight, so noon minus one day always falls on the
        // previous calendar day.
        Date noon = new DateTime().withTimeAtStartOfDay().plusHours(12).toDate();
        // The first BigDecimal is the latitude, as the later assertion on getLatitude shows.
        DeliveryCourierLocation today = new DeliveryCourierLocation(courier, new BigDecimal("55.75"), new BigDecimal("37.61"), 20, noon);
        DeliveryCourierLocation yesterday = new DeliveryCourierLocation(courier, new BigDecimal("55.70"), new BigDecimal("37.60"), 20,
                new DateTime(noon).minusDays(1).toDate());
        // saved as the courier app's requests save them
        delivery.server.run(() -> HibernateSession.execAndUpdateRevision(() -> {
            HibernateSession.get().save(today);
            HibernateSession.get().save(yesterday);
        }));

        RpcClient.inside(delivery.server, rpc -> {
            @SuppressWarnings("unchecked")
            List<DeliveryCourierLocation> locations = (List<DeliveryCourierLocation>) rpc.call("deliveryCourierLocations",
                    "loadCourierLocationsDaily", courier, noon);
            // Comparing id lists checks both that yesterday's position is left out and that
            // today's appears exactly once.
            assertEquals(Collections.singletonList(today.getId()), locations.stream().map(DeliveryCourierLocation::getId)
                    .collect(java.util.stream.Collectors.toList()));
            // compareTo is used rather than equals because BigDecimal.equals also compares scale,
            // so a value read back as 55.7500 still matches 55.75.
            assertEquals(0, new BigDecimal("55.75").compareTo(locations.get(0).getLatitude()));
        });
    }
}
