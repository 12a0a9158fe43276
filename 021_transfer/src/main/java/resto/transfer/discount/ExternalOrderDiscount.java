package resto.transfer.discount;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.front.order.OrderSumCorrection;
import resto.transfer.ExportContext;
import resto.transfer.MappingConst;

/**
 * A discount of an order in the exchange format.
 */
@DataClass
public class ExternalOrderDiscount extends ExternalOrderSumCorrection {
    /**
     * Every discount exported here is of the simple kind; fill does not change it.
     */
    public ExternalOrderDiscount() {
        this.discountType = MappingConst.DISCOUNT_TYPE_SIMPLE.getId();
    }

    @Nullable
    public static ExternalOrderDiscount create(OrderSumCorrection discount, BigDecimal orderSum, ExportContext mapping) {
        // none for a missing correction or one without a type, as for an increase
        if (discount == null || discount.getType() == null) return null;
        ExternalOrderDiscount extDiscount = new ExternalOrderDiscount();
        extDiscount.fill(discount, mapping, orderSum);
        return extDiscount;
    }
}
