package resto.transfer.discount;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.order.OrderSumCorrection;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.utils.DecimalUtils;

/**
 * A discount or an increase of an order in the exchange format: the external key of its type, its
 * name, its percent and the sum it makes of the order sum.
 */
@DataClass
public abstract class ExternalOrderSumCorrection {
    /** The kind of the correction (MappingConst.DISCOUNT_TYPE_*). */
    protected int discountType;
    @DefaultNull
    private String discountTypeId;
    private String name;
    private BigDecimal percent;
    private BigDecimal sum;

    protected void fill(@NotNull OrderSumCorrection correction, @NotNull ExportContext mapping, @NotNull BigDecimal orderSum) {
        // An unmapped type gives the default key instead of failing the export.
        discountTypeId = mapping.getExternalKey(correction.getType(), ExportNotFoundBehavior.RETURN_DEFAULT);
        name = correction.getVisibleName();
        percent = correction.getPercent();
        // The sum is the percent of the order sum, rounded as money and made positive, e.g.
        // 1250.00 at -10 gives 125.00. Dividing by 100 always terminates, so the exact divide
        // cannot throw; percent must not be null.
        sum = DecimalUtils.MATH_MONEY_STRATEGY.round(orderSum.multiply(percent).divide(DecimalUtils.HUNDRED)).abs();
    }
}
