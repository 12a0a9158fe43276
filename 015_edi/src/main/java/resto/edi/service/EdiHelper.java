/*
 * Converts an EDI price for invoicing by dividing or multiplying it by onePlaceAmount, depending
 * on the product's main unit code and on whether a container is given.
 */
package resto.edi.service;

import java.math.BigDecimal;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Container;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.utils.DecimalUtils;

public class EdiHelper {
    
    @NotNull 
    public static BigDecimal calculateInvoicePrice(@NotNull Product product, @Nullable Container container, @NotNull MeasureUnit ediUnit, @NotNull BigDecimal ediPrice, @Nullable BigDecimal onePlaceAmount) {
                // The price is returned unchanged when onePlaceAmount is null or zero, or when the
                // EDI unit code is not "796". A null main-unit code is handled as "796".
                if(onePlaceAmount == null || DecimalUtils.isNullOrZero(onePlaceAmount) || !Objects.equals(ediUnit.getCode(), "796"))
                        return ediPrice;
                // The price is converted depending on the product's main unit and on whether a container is given
                return switch (product.getMainUnit().getCode() == null ? "796" : product.getMainUnit().getCode()) {
                        // With main unit "112", no container, price 100 and onePlaceAmount 4, the
                        // result is 100 / 4 = 25.
                        case "112", "166", "796" ->
                                (container != null) ? ediPrice : DecimalUtils.MATH_MONEY_STRATEGY.divide(ediPrice, onePlaceAmount);
                        // For other units with a container, the same inputs give 100 × 4 = 400.
                        default -> (container != null) ?  DecimalUtils.MATH_MONEY_STRATEGY.multiply(ediPrice, onePlaceAmount) : ediPrice;
                };        
    }
}
