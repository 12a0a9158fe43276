/*
 * Carries the changeable part of one delivery order: id, status, date, revision, problem and route
 * position. It can be built empty and filled through setters, or built from a DeliveryOrderDto,
 * which copies only some of these fields. SyncResultDto, SendUpdateDto and SendDeliveryUpdatesDto
 * carry lists of it.
 */
package resto.iikonet.mobiledelivery.dto;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.order.DeliveryProblemDto;
import resto.frontDelivery.dto.order.DeliveryStatusDto;

public class UpdateDeliveryOrderDto {
    private UUID deliveryId;
    private DeliveryStatusDto deliveryStatus;
    private String deliveryDate;
    private int revision;
    private DeliveryProblemDto problem;
    @Nullable
    private Integer indexInCourierRoute;

    /**
     * Leaves every field at its default: references are null and revision is 0.
     */
    public UpdateDeliveryOrderDto() {
    }

    /**
     * Copies problem, status, revision and id from the order. deliveryDate and indexInCourierRoute
     * are not copied and stay null, so a caller that needs them must set them afterwards.
     */
    public UpdateDeliveryOrderDto(DeliveryOrderDto order) {
        this.problem = order.getProblem();
        this.deliveryStatus = order.getDeliveryStatus();
        this.revision = order.getRevision();
        // Converts the order's id through toUUID(). If getDeliveryId() returns null, this line
        // throws a NullPointerException.
        this.deliveryId = order.getDeliveryId().toUUID();
    }

    public UUID getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(UUID deliveryId) {
        this.deliveryId = deliveryId;
    }

    public DeliveryStatusDto getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(DeliveryStatusDto deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public DeliveryProblemDto getProblem() {
        return problem;
    }

    public void setProblem(DeliveryProblemDto problem) {
        this.problem = problem;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    @Nullable
    public Integer getIndexInCourierRoute() {
        return indexInCourierRoute;
    }

    /**
     * Null is allowed and means no route position, matching the same field in MobileDeliveryOrder.
     */
    public void setIndexInCourierRoute(@Nullable Integer indexInCourierRoute) {
        this.indexInCourierRoute = indexInCourierRoute;
    }
}
