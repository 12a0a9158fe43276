/*
 * Pairs a courier's UserDto with that courier's delivery count, as the element type of the
 * courierWorkload list in DeliveryTerminalWorkloadDto.
 */
package resto.frontDelivery.dto.terminalWorkload;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.frontDelivery.dto.user.UserDto;

@DataClass
public class CourierWorkloadDto {

    @NotNull
    private UserDto courier;

    /**
     * A plain int, so it defaults to 0 and no bound is enforced; negative values pass through the
     * setter unchanged.
     */
    private int deliveriesCount;

    public CourierWorkloadDto(@NotNull UserDto courier, int deliveriesCount) {
        this.courier = courier;
        this.deliveriesCount = deliveriesCount;
    }

    /**
     * Leaves courier null despite its not-null mark, so it must be set before use.
     */
    protected CourierWorkloadDto() {
    }

    @NotNull
    public UserDto getCourier() {
        return courier;
    }

    public void setCourier(@NotNull UserDto courier) {
        this.courier = courier;
    }

    public int getDeliveriesCount() {
        return deliveriesCount;
    }

    public void setDeliveriesCount(int deliveriesCount) {
        this.deliveriesCount = deliveriesCount;
    }

}
