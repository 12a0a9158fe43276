/*
 * Picks which sum of a discount to report from the canonical id of the field strategy. Ids listed
 * as discount strategies read the discount sum, ids listed as addition strategies read the
 * increase sum, and any other id raises an exception.
 */
package resto.back.reports.olap.functions;

import java.math.BigDecimal;
import java.util.Set;
import java.util.function.BiFunction;

import resto.RestoException;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.front.order.discount.ItemSaleEventDiscount;

public class DiscountItemSumFunction implements BiFunction<FieldStrategy, ItemSaleEventDiscount, BigDecimal> {
    private Set<String> discountStrategies;
    private Set<String> additionStrategies;
    @Override
    public BigDecimal apply(FieldStrategy fieldStrategy, ItemSaleEventDiscount itemSaleEventDiscount) {
        // Both sets must be assigned before apply is called. An id present in both sets yields the
        // discount sum, because that set is checked first.
        if(discountStrategies.contains(fieldStrategy.getCanonicalId())) {
            return itemSaleEventDiscount.getDiscountSum();
        }
        else if(additionStrategies.contains(fieldStrategy.getCanonicalId())) {
            return itemSaleEventDiscount.getIncreaseSum();
        }
        throw RestoException.format("Misconfiguration: neither discountStrategies nor additionStrategies contain '%s'", fieldStrategy.getCanonicalId());
    }

    public void setDiscountStrategies(Set<String> discountStrategies) {
        this.discountStrategies = discountStrategies;
    }

    public void setAdditionStrategies(Set<String> additionStrategies) {
        this.additionStrategies = additionStrategies;
    }
}
