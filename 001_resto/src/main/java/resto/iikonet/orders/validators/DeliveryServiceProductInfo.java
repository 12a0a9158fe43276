/*
 * Holds an immutable product identifier, sum and name describing a delivery service product.
 */
package resto.iikonet.orders.validators;

import java.math.BigDecimal;
import java.util.UUID;

import org.hibernate.validator.NotNull;

public class DeliveryServiceProductInfo {
    @NotNull
    private final UUID productId;
    @NotNull
    private final BigDecimal productSum;
    @NotNull
    private final String productName;

    /**
     * Values are stored unchecked; the Hibernate Validator NotNull rules apply only when a
     * validator inspects the object.
     */
    public DeliveryServiceProductInfo(UUID productId, BigDecimal productSum, String productName) {
        this.productId = productId;
        this.productSum = productSum;
        this.productName = productName;
    }

    public UUID getProductId() {
        return productId;
    }

    public BigDecimal getProductSum() {
        return productSum;
    }

    public String getProductName() {
        return productName;
    }
}
