package resto.front.delivery.terminalWorkload;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.config.CookingPlaceType;
import resto.front.User;

/**
 * The workload of a delivery terminal as it reported it: of the kitchen by cooking place type
 * (minutes of cooking ahead, cooks), of the couriers (orders each has), and whether it is a peak
 * time.
 */
public class DeliveryTerminalWorkload {

    /**
     * The converter sets this to the time the server converted the report, not the time the
     * terminal measured it.
     */
    @NotNull
    private final Date date;
    /**
     * The lists are kept as given, without a copy. Anyone holding them shares them with every
     * reader of this workload.
     */
    @NotNull
    private final List<KitchenWorkload> kitchenWorkload;
    @NotNull
    private final List<CourierWorkload> courierWorkload;
    /**
     * Whether the terminal reported a peak time.
     */
    private final boolean timePeak;

    public DeliveryTerminalWorkload(@NotNull Date date, @NotNull List<KitchenWorkload> kitchenWorkload,
                                    @NotNull List<CourierWorkload> courierWorkload, boolean timePeak) {
        this.date = date;
        this.kitchenWorkload = kitchenWorkload;
        this.courierWorkload = courierWorkload;
        this.timePeak = timePeak;
    }

    @NotNull
    public Date getDate() {
        return date;
    }

    @NotNull
    public List<KitchenWorkload> getKitchenWorkload() {
        return kitchenWorkload;
    }

    @NotNull
    public List<CourierWorkload> getCourierWorkload() {
        return courierWorkload;
    }

    public boolean isTimePeak() {
        return timePeak;
    }

    /** The workload of the kitchen stations of a type (of all of them for no type). */
    public static class KitchenWorkload {
        /**
         * Null stands for all kitchen stations together, not for an unknown type.
         */
        @Nullable
        private final CookingPlaceType cookingPlaceType;
        /**
         * Minutes of cooking ahead at these stations, as the terminal reported them.
         */
        private final int kitchenWorkloadInMinutes;
        private final int cookCount;

        public KitchenWorkload(@Nullable CookingPlaceType cookingPlaceType, int kitchenWorkloadInMinutes, int cookCount) {
            this.cookingPlaceType = cookingPlaceType;
            this.kitchenWorkloadInMinutes = kitchenWorkloadInMinutes;
            this.cookCount = cookCount;
        }

        @Nullable
        public CookingPlaceType getCookingPlaceType() {
            return cookingPlaceType;
        }

        public int getKitchenWorkloadInMinutes() {
            return kitchenWorkloadInMinutes;
        }

        public int getCookCount() {
            return cookCount;
        }
    }

    /** A courier on shift at the terminal and the orders the courier has. */
    public static class CourierWorkload {
        /**
         * A courier the server knows. isPersonalSessionOpened matches couriers by equals against
         * this user.
         */
        @NotNull
        private final User courier;
        /**
         * How many orders the courier has at the time of the report.
         */
        private final int deliveriesCount;

        public CourierWorkload(@NotNull User courier, int deliveriesCount) {
            this.courier = courier;
            this.deliveriesCount = deliveriesCount;
        }

        @NotNull
        public User getCourier() {
            return courier;
        }

        public int getDeliveriesCount() {
            return deliveriesCount;
        }
    }
}
