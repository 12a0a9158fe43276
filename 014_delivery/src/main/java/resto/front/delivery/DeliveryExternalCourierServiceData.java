package resto.front.delivery;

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
}
