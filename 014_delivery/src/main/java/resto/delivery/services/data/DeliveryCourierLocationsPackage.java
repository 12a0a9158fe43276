/*
 * Carries what a courier took out on a trip: the courier, the orders carried, a list of location
 * points and the start time. Both collections start as empty lists. Their setters keep the
 * caller's collection, and their getters hand back the stored object itself.
 */
package resto.delivery.services.data;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.delivery.order.DeliveryCourierLocation;
import resto.delivery.order.DeliveryOrder;
import resto.front.User;
import resto.utils.DateUtils;

@DataClass
public class DeliveryCourierLocationsPackage
{
    @NotNull private User courier;

    /**
     * Starts empty, so getOrders is non-null before setOrders is called.
     */
    @NotNull private Collection<DeliveryOrder> orders = Lists.newArrayList();

    @NotNull private List<DeliveryCourierLocation> locations = Lists.newArrayList();

    /**
     * Has no initial value; it is filled only through setStartTime.
     */
    @NotNull private Date startTime;

    /**
     * Время отправки курьера с книжками
     */
    @NotNull
    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime( @NotNull Date startTime )
    {
        // Stores whatever DateUtils.copyDateNotNull returns rather than the argument itself,
        // unlike the reference-keeping collection setters.
        this.startTime = DateUtils.copyDateNotNull( startTime );
    }

    @NotNull
    public Collection<DeliveryOrder> getOrders()
    {
        return orders;
    }

    /**
     * Установка списка книжек
     * @param orders   Список книжек
     */
    public void setOrders( @NotNull Collection<DeliveryOrder> orders )
    {
        this.orders = orders;
    }

    @NotNull
    public Collection<DeliveryCourierLocation> getLocations()
    {
        // The field is a List, but it is exposed here only as a Collection.
        return locations;
    }

    /**
     * Установка списка позиций
     */
    public void setLocations( @NotNull List<DeliveryCourierLocation> locations )
    {
        this.locations = locations;
    }

    @NotNull
    public User getCourier()
    {
        return courier;
    }

    /**
     * Установка курьера
     */
    public void setCourier( @NotNull User courier )
    {
        this.courier = courier;
    }
}
