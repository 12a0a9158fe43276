/*
 * Returns the type id string of an order sum correction, used as a report value.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import org.jetbrains.annotations.Nullable;

import resto.front.order.OrderSumCorrection;

public class DiscountIdFunction implements Function {

    @Override
    @Nullable
    public String apply(Object discount) {
        // Any other object, including null, yields an empty string rather than null.
        return discount instanceof OrderSumCorrection
                ? ((OrderSumCorrection) discount).getTypeIdString()
                : "";
    }
}
