/*
 * Holds an order's external courier service data as an embeddable value that Hibernate keeps in
 * the owning row. The data are a service id and name and a courier's name, phone and comment, all
 * optional and null until set. The setters are the only writers, and the class has no getters.
 * equals and hashCode both go over the same five fields, so two values with the same data are
 * equal and hash alike.
 */
package resto.front.delivery;

import java.util.Objects;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Order data of an external courier service that carries the order instead of an own courier.
 */
@DataClassEntityField
@Embeddable
@AccessType("field")
public class DeliveryExternalCourierServiceData {

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid serviceId;

    @DefaultNull
    @Nullable
    private String serviceName;

    @DefaultNull
    @Nullable
    private String courierName;

    @DefaultNull
    @Nullable
    private String courierPhone;

    @DefaultNull
    @Nullable
    private String courierComment;

    public void setServiceId(@Nullable Guid serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceName(@Nullable String serviceName) {
        this.serviceName = serviceName;
    }

    public void setCourierName(@Nullable String courierName) {
        this.courierName = courierName;
    }

    public void setCourierPhone(@Nullable String courierPhone) {
        this.courierPhone = courierPhone;
    }

    public void setCourierComment(@Nullable String courierComment) {
        this.courierComment = courierComment;
    }

    /** Equal when all the fields are: Hibernate's dirty check compares the embedded values so. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means a subclass instance never equals
        // this class, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        DeliveryExternalCourierServiceData that = (DeliveryExternalCourierServiceData) o;
        // Objects.equals treats two nulls as equal, so two fresh values with nothing set are
        // equal.
        return Objects.equals(serviceId, that.serviceId)
                && Objects.equals(serviceName, that.serviceName)
                && Objects.equals(courierName, that.courierName)
                && Objects.equals(courierPhone, that.courierPhone)
                && Objects.equals(courierComment, that.courierComment);
    }

    @Override
    public int hashCode() {
        // Must use exactly the fields that equals compares so that equal values give equal hashes;
        // a new field goes into both.
        return Objects.hash(serviceId, serviceName, courierName, courierPhone, courierComment);
    }
}
