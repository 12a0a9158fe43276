/*
 * Carries optional data about an external courier service and its courier: the service id and name
 * plus the courier's name, phone and comment. It is marked as a data class, every field is final
 * and may be null, and it offers getters only.
 */
package resto.frontDelivery.dto;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;

@DataClass
public class DeliveryExternalCourierServiceDataDto {

    @DefaultNull
    @Nullable
    private final Guid serviceId;

    @DefaultNull
    @Nullable
    private final String serviceName;

    @DefaultNull
    @Nullable
    private final String courierName;

    @DefaultNull
    @Nullable
    private final String courierPhone;

    @DefaultNull
    @Nullable
    private final String courierComment;

    protected DeliveryExternalCourierServiceDataDto() {
        this.serviceId = null;
        this.serviceName = null;
        this.courierName = null;
        this.courierPhone = null;
        this.courierComment = null;
    }

    /**
     * Every argument may be null and is stored exactly as given.
     */
    public DeliveryExternalCourierServiceDataDto(@Nullable Guid serviceId, @Nullable String serviceName, @Nullable String courierName, @Nullable String courierPhone, @Nullable String courierComment) {
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.courierName = courierName;
        this.courierPhone = courierPhone;
        this.courierComment = courierComment;
    }

    @Nullable
    public Guid getServiceId() {
        return this.serviceId;
    }

    @Nullable
    public String getServiceName() {
        return this.serviceName;
    }

    @Nullable
    public String getCourierName() {
        return this.courierName;
    }

    @Nullable
    public String getCourierPhone() {
        return this.courierPhone;
    }

    @Nullable
    public String getCourierComment() {
        return this.courierComment;
    }

}
