/*
 * Pairs a product with its stop-list balance. The two-argument constructor fills both fields,
 * while the no-argument one leaves them null.
 */
package resto.frontDelivery.dto.stopList;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.frontDelivery.dto.product.ProductDto;

/**
 * Позиция стоп-листа
 */
@DataClass
public class StopListItemDto {
    // Продукт, участвующий в стоп-листе
    @NotNull
    private final ProductDto product;
    // Баланс (остаток) продукта
    @NotNull
    private final BigDecimal balance;

    public StopListItemDto() {
        this.product = null;
        this.balance = null;
    }

    public StopListItemDto(@NotNull ProductDto product, @NotNull BigDecimal balance) {
        this.product = product;
        this.balance = balance;
    }

    @NotNull
    public ProductDto getProduct() {
        return product;
    }

    @NotNull
    public BigDecimal getBalance() {
        return balance;
    }

    @Override
    public String toString() {
        // %1.3f prints the BigDecimal balance with three fractional digits, rounding half up, so
        // 2.5 shows as 2.500 and 1.23456 as 1.235.
        return String.format("StopListItemDto{product=%s, balance=%1.3f}", product, balance);
    }
}
