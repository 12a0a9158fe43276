/*
 * Exchange-format order sum correction whose discount type is preset to the increase constant.
 */
package resto.transfer.discount;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.front.order.OrderSumCorrection;
import resto.transfer.ExportContext;
import resto.transfer.MappingConst;

@DataClass
public class ExternalOrderIncrease extends ExternalOrderSumCorrection {
    public ExternalOrderIncrease() {
        this.discountType = MappingConst.DISCOUNT_TYPE_INCREASE.getId();
    }

    @Nullable
    public static ExternalOrderIncrease create(OrderSumCorrection increase, BigDecimal orderSum, ExportContext mapping) {
        // Returns null when there is no correction or it has no type. Otherwise the inherited fill
        // copies the correction, using the mapping and the order sum.
        if (increase == null || increase.getType() == null) return null;
        ExternalOrderIncrease extIncrease = new ExternalOrderIncrease();
        extIncrease.fill(increase, mapping, orderSum);
        return extIncrease;
    }
}
