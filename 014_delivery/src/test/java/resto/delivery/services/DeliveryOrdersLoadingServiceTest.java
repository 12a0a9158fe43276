/*
 * Asks getAllDeliveryOrdersBrdData over RPC for data changed since one revision below the new
 * customer's. It expects that customer among the returned customers, with no streets and no orders
 * part. A second request that carries a DeliveryOrdersLoadingRequest is expected to be refused for
 * lack of the call-centre licence.
 */
package resto.delivery.services;

import java.util.Date;

import org.junit.Test;

import resto.delivery.services.data.DeliveryOrdersBrdDataLoadingRequest;
import resto.delivery.services.data.DeliveryOrdersBrdDataLoadingResponse;
import resto.delivery.services.data.DeliveryOrdersLoadingRequest;
import resto.front.customer.Customer;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static resto.delivery.services.DeliveryServer.refused;

/**
 * A delivery client loads through {@code deliveryOrdersLoading} what changed since its
 * revisions; the orders themselves only with the call-centre licence, which the server does not
 * hold.
 */
public class DeliveryOrdersLoadingServiceTest {

    private final DeliveryServer delivery = new DeliveryServer();

    @Test
    public void customersAreLoadedByRevisionAndOrdersNeedTheLicence() {
        Customer ann = delivery.customer("+79006667788");
        RpcClient.inside(delivery.server, rpc -> {
            // Starting at ann.getRevision() - 1 puts the customer's save just inside the requested
            // range; for example, revision 42 gives a start of 41.
            DeliveryOrdersBrdDataLoadingResponse response = (DeliveryOrdersBrdDataLoadingResponse) rpc.call(
                    "deliveryOrdersLoading", "getAllDeliveryOrdersBrdData",
                    new DeliveryOrdersBrdDataLoadingRequest(ann.getRevision() - 1, 7L, null, null, null, -1, null, -1));
            assertTrue(response.getCustomers().stream().anyMatch(customer -> customer.getId().equals(ann.getId())));
            assertTrue(response.getStreets().isEmpty());
            // The orders argument of this request is null, so the response carries no orders part.
            assertNull(response.getDeliveryOrdersLoadingResponse());

            // The range runs from the epoch to now, so no order date would be excluded; the
            // request is refused regardless.
            DeliveryOrdersLoadingRequest orders = new DeliveryOrdersLoadingRequest(new Date(0), new Date(), -1);
            refused("CALL_CENTER not licensed", () -> rpc.call("deliveryOrdersLoading", "getAllDeliveryOrdersBrdData",
                    new DeliveryOrdersBrdDataLoadingRequest(null, null, null, null, orders, null, null, null)));
        });
    }
}
