/*
 * An order item for the mobile application: its product, amount, price, status and modifiers. It
 * is a mutable bean with setters only, and each field stays null until its setter is called.
 */
package resto.iikonet.mobiledelivery.dto;

import java.math.BigDecimal;
import java.util.List;

import resto.delivery.order.DeliveryOrderItemStatus;

/**
 * An item of an order, as the mobile application shows it: product, amount, price, status and
 * modifiers.
 */
public class MobileDeliveryOrderItem {
    private MobileDeliveryProduct product;
    /**
     * Amount and price are BigDecimal, so they keep the exact decimal values that are set.
     */
    private BigDecimal amount;
    private BigDecimal price;
    private DeliveryOrderItemStatus status;
    private List<MobileDeliveryOrderItemModifier> modifiers;

    public void setProduct(MobileDeliveryProduct product) {
        this.product = product;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setStatus(DeliveryOrderItemStatus status) {
        this.status = status;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show in this item.
     */
    public void setModifiers(List<MobileDeliveryOrderItemModifier> modifiers) {
        this.modifiers = modifiers;
    }
}
