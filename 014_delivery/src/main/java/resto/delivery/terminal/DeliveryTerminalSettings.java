package resto.delivery.terminal;

import java.util.Objects;

import javax.persistence.Column;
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

    /**
     * The column name differs from the field name; renaming the field leaves the stored column as
     * it is.
     */
    @Column(name = "avgProcessingMinutes")
    private int averageDeliveryProcessingTimeInMinutes;

    /** Null when the terminal does not tell it apart from the courier orders. */
    @DefaultNull
    @Column(name = "avgSelfServiceProcessingMinutes")
    @Nullable
    private Integer averageDeliverySelfServiceProcessingTimeInMinutes;

    /**
     * A new value has 0 minutes for couriers and null for self-service.
     */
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

    /** Equal when all the fields are: Hibernate's dirty check compares the embedded values so. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeliveryTerminalSettings that = (DeliveryTerminalSettings) o;
        // A null self-service time equals only null, so null and 0 differ; the int field is boxed
        // for the call.
        return Objects.equals(averageDeliveryProcessingTimeInMinutes, that.averageDeliveryProcessingTimeInMinutes)
                && Objects.equals(averageDeliverySelfServiceProcessingTimeInMinutes, that.averageDeliverySelfServiceProcessingTimeInMinutes);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; a field added to one must go into the other.
        return Objects.hash(averageDeliveryProcessingTimeInMinutes, averageDeliverySelfServiceProcessingTimeInMinutes);
    }
}
