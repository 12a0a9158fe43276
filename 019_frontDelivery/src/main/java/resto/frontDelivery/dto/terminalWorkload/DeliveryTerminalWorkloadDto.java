/*
 * Aggregates a delivery terminal's workload: kitchen entries, courier entries, a deprecated
 * courier total and a time-peak flag. Both lists start as empty mutable ArrayLists, and the
 * getters return them directly, so callers can add to them in place.
 */
package resto.frontDelivery.dto.terminalWorkload;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

@DataClass
public class DeliveryTerminalWorkloadDto {
    @NotNull
    private List<KitchenWorkloadDto> kitchenWorkload = Lists.newArrayList();

    /**
     * Starts empty, but unlike kitchenWorkload it may be set to null through the setter, so
     * readers must check for null.
     */
    @Nullable
    private List<CourierWorkloadDto> courierWorkload = Lists.newArrayList();

    /**
     * Nothing here keeps it equal to the size of courierWorkload; the two are set separately.
     */
    @Deprecated
    private int couriersCount;

    private boolean isTimePeak;

    @NotNull
    public List<KitchenWorkloadDto> getKitchenWorkload() {
        return kitchenWorkload;
    }

    public void setKitchenWorkload(@NotNull List<KitchenWorkloadDto> kitchenWorkload) {
        this.kitchenWorkload = kitchenWorkload;
    }

    @Nullable
    public List<CourierWorkloadDto> getCourierWorkload() {
        return courierWorkload;
    }

    public void setCourierWorkload(@Nullable List<CourierWorkloadDto> courierWorkload) {
        this.courierWorkload = courierWorkload;
    }

    public int getCouriersCount() {
        return couriersCount;
    }

    public void setCouriersCount(int couriersCount) {
        this.couriersCount = couriersCount;
    }

    public boolean isTimePeak() {
        return isTimePeak;
    }

    public void setTimePeak(boolean timePeak) {
        isTimePeak = timePeak;
    }
}
