/*
 * Carries a courier's update request: the courier id, the delivery ids it already knows, the
 * deliveries it changed and its location points. None of the four fields has an initializer, so
 * each stays null until set, and readers must handle a missing collection.
 */
package resto.iikonet.mobiledelivery.dto;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SendUpdateDto {
    private UUID courierId;
    /**
     * A Set, so an id listed twice is held once. changedDeliveries is a List instead and can
     * repeat an entry.
     */
    private Set<UUID> knownDeliveries;
    private List<UpdateDeliveryOrderDto> changedDeliveries;
    private List<LocationDto> locations;

    public UUID getCourierId() {
        return courierId;
    }

    public void setCourierId(UUID courierId) {
        this.courierId = courierId;
    }

    public List<UpdateDeliveryOrderDto> getChangedDeliveries() {
        return changedDeliveries;
    }

    public void setChangedDeliveries(List<UpdateDeliveryOrderDto> changedDeliveries) {
        this.changedDeliveries = changedDeliveries;
    }

    public List<LocationDto> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationDto> locations) {
        this.locations = locations;
    }

    public Set<UUID> getKnownDeliveries() {
        return knownDeliveries;
    }

    public void setKnownDeliveries(Set<UUID> knownDeliveries) {
        this.knownDeliveries = knownDeliveries;
    }
}
