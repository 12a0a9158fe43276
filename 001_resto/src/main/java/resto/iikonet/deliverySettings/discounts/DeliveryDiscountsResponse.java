/*
 * Carries a list of discount card type descriptions; the list starts empty, is never replaced, and
 * callers add to it through the getter.
 */
package resto.iikonet.deliverySettings.discounts;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DeliveryDiscountsResponse {
    @NotNull
    private final List<DiscountCardTypeInfo> discounts = Lists.newArrayList();

    @NotNull
    public List<DiscountCardTypeInfo> getDiscounts() {
        return discounts;
    }
}
