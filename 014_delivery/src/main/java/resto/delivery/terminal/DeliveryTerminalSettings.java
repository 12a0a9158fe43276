package resto.delivery.terminal;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultNull;

/**
 * Settings that the delivery plugin of a terminal sends when it registers: how long the terminal
 * takes on average to make an order ready, for couriers and for self-service.
 */
@Embeddable
@AccessType("field")
@DataClassEntityField
public class DeliveryTerminalSettings {

    private int averageDeliveryProcessingTimeInMinutes;

    /** Null when the terminal does not tell it apart from the courier orders. */
    @DefaultNull
    @Nullable
    private Integer averageDeliverySelfServiceProcessingTimeInMinutes;

    public DeliveryTerminalSettings() {
    }

    public int getAverageDeliveryProcessingTimeInMinutes() {
        return averageDeliveryProcessingTimeInMinutes;
    }

    public void setAverageDeliveryProcessingTimeInMinutes(int averageDeliveryProcessingTimeInMinutes) {
        this.averageDeliveryProcessingTimeInMinutes = averageDeliveryProcessingTimeInMinutes;
    }

    @Nullable
    public Integer getAverageDeliverySelfServiceProcessingTimeInMinutes() {
        return averageDeliverySelfServiceProcessingTimeInMinutes;
    }

    public void setAverageDeliverySelfServiceProcessingTimeInMinutes(@Nullable Integer averageDeliverySelfServiceProcessingTimeInMinutes) {
        this.averageDeliverySelfServiceProcessingTimeInMinutes = averageDeliverySelfServiceProcessingTimeInMinutes;
    }
}
