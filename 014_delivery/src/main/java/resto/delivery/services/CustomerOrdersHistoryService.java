/*
 * Builds a customer's order history from the customer's closed delivery orders, optionally capped
 * by a configured maximum. The orders are returned as they are. Their dishes are also tallied into
 * a list of preferred dishes. Items are grouped by equality of the PreferredDishesItem built from
 * each one, and a PreferredDishesItemValues accumulates the figures for each group.
 */
package resto.delivery.services;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.caller.Arg;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.services.history.CustomerOrdersHistoryResult;
import resto.delivery.services.history.CustomerPreferredDishesItemResult;
import resto.delivery.services.history.PreferredDishesItem;
import resto.delivery.services.history.PreferredDishesItemValues;
import resto.front.customer.Customer;
import resto.front.customer.dao.CustomerDao;
import resto.rpc.RefuseWhileStarting;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;

@RemoteService(name = "customerOrdersHistory")
@RefuseWhileStarting
public class CustomerOrdersHistoryService
{
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false)
    @NotNull
    public static CustomerOrdersHistoryResult loadCustomerOrdersHistory(@Arg("customerId") @NotNull Guid customerId)
    {
        DeliveryOrdersDao deliveryOrdersDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        CustomerDao customerDao = RestoServiceLocator.get(CustomerDao.class);
        RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);

        Customer customer = customerDao.getCustomerById(customerId);

        // maxResults is null when the limit setting is off. Otherwise it holds the configured
        // count, which is handed to the DAO query.
        Integer maxResults = restoProperties.isEnableCustomerDeliveryHistoryMaxResults() ?
                restoProperties.getCustomerDeliveryHistoryMaxResults() : null;

        //смотрим заказы доставки
        List<DeliveryOrder> abstractDeliveryOrders =
                deliveryOrdersDao.getCustomerClosedDeliveryOrders(customer, maxResults);

        CustomerOrdersHistoryResult result = new CustomerOrdersHistoryResult();
        result.getDeliveryOrders().addAll(abstractDeliveryOrders);

        Map<PreferredDishesItem, PreferredDishesItemValues> preferredDishes = Maps.newHashMap();

        for (DeliveryOrder order : abstractDeliveryOrders) {
            for (DeliveryOrderItem item : order.getItems()) {
                // Deleted items and items that carry an aggregation id are left out of the tally,
                // so they never appear among the preferred dishes.
                if (item.isDeleted() || item.getOrderItemsAggregationId() != null) {
                    continue;
                }

                // Items that produce equal PreferredDishesItem keys share one values entry. The
                // first sighting creates the entry, and every sighting, including that first one,
                // is added through increase.
                PreferredDishesItem currentDish = new PreferredDishesItem(item);
                PreferredDishesItemValues findResult = preferredDishes.get(currentDish);

                if (findResult == null) {
                    findResult = new PreferredDishesItemValues();
                    preferredDishes.put(currentDish, findResult);
                }

                findResult.increase(item);
            }
        }

        // There is one result entry per distinct key. Their order follows HashMap iteration, not
        // the tallied amounts.
        for (Map.Entry<PreferredDishesItem, PreferredDishesItemValues> preferredDish : preferredDishes.entrySet()) {
            CustomerPreferredDishesItemResult customerPreferredDishesItemResult =
                    new CustomerPreferredDishesItemResult(preferredDish.getKey(), preferredDish.getValue());

            result.getCustomerPreferredDishes().add(customerPreferredDishesItemResult);
        }

        return result;
    }
}
