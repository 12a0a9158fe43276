package resto.iikonet.mobiledelivery.dto;

import java.math.BigDecimal;

/**
 * A modifier of an item of an order, as the mobile application shows it.
 */
public class MobileDeliveryOrderItemModifier {
    /**
     * The sum is kept apart from price and amount. Nothing here derives it from them, so whoever
     * sets the three keeps them consistent.
     */
    private MobileDeliveryProduct product;
    private BigDecimal price;
    private BigDecimal amount;
    private BigDecimal sum;

    public void setProduct(MobileDeliveryProduct product) {
        this.product = product;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }
}
