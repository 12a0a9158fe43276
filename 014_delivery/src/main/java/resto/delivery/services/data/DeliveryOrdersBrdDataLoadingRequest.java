/*
 * Describes a loading request for delivery data. On top of the base request's customers and
 * streets values it carries an optional nested orders loading request and three optional revision
 * numbers: for delivery terminals, for their exchange states and for stop-list items. Every part
 * may be null, and the class reads these values only in its getters and toString.
 */
package resto.delivery.services.data;

import com.google.common.base.MoreObjects;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.front.delivery.service.BrdDataLoadingRequest;

@DataClass
public class DeliveryOrdersBrdDataLoadingRequest extends BrdDataLoadingRequest
{
    /**
     * Nested request for the delivery orders themselves; it may be absent.
     */
    @Nullable private DeliveryOrdersLoadingRequest deliveryOrdersLoadingRequest;
    /**
     * Revision value for delivery terminals; it may be absent.
     */
    @Nullable private Integer deliveryTerminalsRevision;
    /**
     * Revision value for terminal exchange states; it may be absent.
     */
    @Nullable private Integer deliveryTerminalsExchangeStatesRevision;
    /**
     * Revision value for stop-list items; it may be absent.
     */
    @Nullable private Integer deliveryStopListItemsRevision;

    /**
     * Leaves all four own fields and the base class state at their defaults, which are null for
     * these fields.
     */
    @ConstructorWithoutArgs( publicInSharp = true )
    public DeliveryOrdersBrdDataLoadingRequest() { }

    /**
     * The first four arguments go to the base class in the same order; the rest are stored as
     * given, nulls included.
     */
    public DeliveryOrdersBrdDataLoadingRequest( @Nullable Integer customersRevision, @Nullable Long customersLocalRevision,
                                                @Nullable Integer streetsRevision, @Nullable Long streetsLocalRevision,
                                                @Nullable DeliveryOrdersLoadingRequest deliveryOrdersLoadingRequest,
                                                @Nullable Integer deliveryTerminalsRevision,
                                                @Nullable Integer deliveryTerminalsExchangeStatesRevision,
                                                @Nullable Integer deliveryStopListItemsRevision )
    {
        // The base class keeps the customers and streets values, which toString reads back through
        // the inherited getters.
        super( customersRevision, customersLocalRevision, streetsRevision, streetsLocalRevision );

        this.deliveryOrdersLoadingRequest = deliveryOrdersLoadingRequest;
        this.deliveryTerminalsRevision = deliveryTerminalsRevision;
        this.deliveryTerminalsExchangeStatesRevision = deliveryTerminalsExchangeStatesRevision;
        this.deliveryStopListItemsRevision = deliveryStopListItemsRevision;
    }

    @Nullable
    public DeliveryOrdersLoadingRequest getDeliveryOrdersLoadingRequest()
    {
        return deliveryOrdersLoadingRequest;
    }

    @Nullable
    public Integer getDeliveryTerminalsRevision()
    {
        return deliveryTerminalsRevision;
    }

    @Nullable
    public Integer getDeliveryTerminalsExchangeStatesRevision()
    {
        return deliveryTerminalsExchangeStatesRevision;
    }

    @Nullable
    public Integer getDeliveryStopListItemsRevision()
    {
        return deliveryStopListItemsRevision;
    }

    @Override
    public String toString()
    {
        // Lists the inherited values first, then this class's revisions. The nested request is
        // printed through its own toString, or as null when absent.
        return MoreObjects.toStringHelper( this )
                .add( "customersRevision", getCustomersRevision() )
                .add( "customersLocalRevision", getCustomersLocalRevision() )
                .add( "streetsRevision", getStreetsRevision() )
                .add( "streetsLocalRevision", getStreetsLocalRevision() )
                .add( "deliveryTerminalsRevision", deliveryTerminalsRevision )
                .add( "deliveryTerminalsExchangeStatesRevision", deliveryTerminalsExchangeStatesRevision )
                .add( "deliveryStopListItemsRevision", deliveryStopListItemsRevision )
                .add( "deliveryOrdersLoadingRequest", deliveryOrdersLoadingRequest )
                .toString();
    }
}
