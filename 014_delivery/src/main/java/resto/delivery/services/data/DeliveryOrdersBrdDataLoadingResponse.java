/*
 * Carries the result of a delivery data load: an optional nested orders response plus three
 * collections of delivery terminals, their exchange states and stop-list items. The collections
 * are final and start empty, and there are no setters for them. Whoever builds the response fills
 * them through the returned collections. Customers, streets and their revisions come from the base
 * response.
 */
package resto.delivery.services.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.delivery.stopList.DeliveryStopListItem;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.DeliveryTerminalExchangeState;
import resto.front.delivery.service.BrdDataLoadingResponse;
import resto.utils.collect.CollectionsUtil;

@DataClass
public class DeliveryOrdersBrdDataLoadingResponse extends BrdDataLoadingResponse
{
    /**
     * The only field with a setter; it may stay null.
     */
    @Nullable private DeliveryOrdersLoadingResponse deliveryOrdersLoadingResponse;
    
    /**
     * Final and created empty, so the getter never returns null. Callers add elements to the
     * returned collection.
     */
    @NotNull private final Collection<DeliveryTerminal> deliveryTerminals = Lists.newArrayList();
    
    @NotNull private final Collection<DeliveryTerminalExchangeState> deliveryTerminalsExchangeStates = Lists.newArrayList();

    @NotNull private final Collection<DeliveryStopListItem> deliveryStopListItems = Lists.newArrayList();

    @Nullable
    public DeliveryOrdersLoadingResponse getDeliveryOrdersLoadingResponse()
    {
        return deliveryOrdersLoadingResponse;
    }

    public void setDeliveryOrdersLoadingResponse( @Nullable DeliveryOrdersLoadingResponse deliveryOrdersLoadingResponse )
    {
        this.deliveryOrdersLoadingResponse = deliveryOrdersLoadingResponse;
    }
    
    /**
     * Returns the stored collection itself, so additions made through it become part of this
     * response.
     */
    @NotNull
    public Collection<DeliveryTerminal> getDeliveryTerminals()
    {
        return deliveryTerminals;
    }

    @NotNull
    public Collection<DeliveryTerminalExchangeState> getDeliveryTerminalsExchangeStates()
    {
        return deliveryTerminalsExchangeStates;
    }

    @NotNull
    public Collection<DeliveryStopListItem> getDeliveryStopListItems()
    {
        return deliveryStopListItems;
    }

    @Override
    public String toString()
    {
        // Logs the output of CollectionsUtil.tryGetSize for each collection instead of the
        // elements themselves. The nested response is printed through its own toString.
        return MoreObjects.toStringHelper( this )
                .add( "customersLocalRevision", getCustomersLocalRevision() )
                .add( "streetsLocalRevision", getStreetsLocalRevision() )
                .add( "customers", CollectionsUtil.tryGetSize( getCustomers() ) )
                .add( "streets", CollectionsUtil.tryGetSize( getStreets() ) )
                .add( "deliveryTerminals", CollectionsUtil.tryGetSize( deliveryTerminals ) )
                .add( "deliveryTerminalsExchangeStates", CollectionsUtil.tryGetSize( deliveryTerminalsExchangeStates ) )
                .add( "deliveryStopListItems", CollectionsUtil.tryGetSize( deliveryStopListItems ) )
                .add( "deliveryOrdersLoadingResponse", deliveryOrdersLoadingResponse )
                .toString();
    }
}
