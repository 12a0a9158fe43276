/*
 * Accumulates totals over repeated calls to increase, one call per DeliveryOrderItem. It tracks
 * the number of calls, the summed item amounts, the summed item sums plus every modifier's sum,
 * and a per-product running total of modifier sums kept in PairGuidBigDecimal entries. Everything
 * starts at zero or empty and is only added to.
 */
package resto.delivery.services.history;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.caller.Arg;
import resto.db.DataClass;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.order.DeliveryOrderItemModifier;

@DataClass
public class PreferredDishesItemValues {

    /**
     * Goes up by one per increase call, whatever number of modifiers the item has.
     */
    private int count;

    @NotNull
    private BigDecimal totalAmount;

    @NotNull
    private final List<PairGuidBigDecimal> modifiersTotalAmount = Lists.newArrayList();

    @NotNull
    private BigDecimal totalSum;

    public PreferredDishesItemValues() {
        this.count = 0;
        this.totalAmount = BigDecimal.ZERO;
        this.totalSum = BigDecimal.ZERO;
    }

    public void increase(@Arg("deliveryOrderItem") @NotNull final DeliveryOrderItem deliveryOrderItem) {
        totalAmount = totalAmount.add(deliveryOrderItem.getAmount());
        totalSum = totalSum.add(deliveryOrderItem.getSum());

        for (DeliveryOrderItemModifier modifier : deliveryOrderItem.getModifiers()) {

            // Modifier sums are added on top of the item's own sum; for example, an item sum of
            // 300 with modifiers of 50 and 20 raises totalSum by 370.
            totalSum = totalSum.add(modifier.getSum());

            boolean isFound = false;
            // Linear search by product: the first match takes the modifier's sum, otherwise a new
            // entry starts with it, so increase never adds a second entry for a product it already
            // holds.
            for (PairGuidBigDecimal modifierTotalAmount : modifiersTotalAmount) {
                if (modifierTotalAmount.getProduct().equals(modifier.getProduct())) {
                    modifierTotalAmount.addValue(modifier.getSum());
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                modifiersTotalAmount.add(new PairGuidBigDecimal(modifier.getProduct(), modifier.getSum()));
            }
        }

        count++;
    }

    public int getCount() {
        return count;
    }

    @NotNull
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    @NotNull
    public BigDecimal getTotalSum() {
        return totalSum;
    }

    @NotNull
    public List<PairGuidBigDecimal> getModifiersTotalAmount() {
        return modifiersTotalAmount;
    }
}
