package resto.transfer.csv.pricelists;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.pricelist.IndependentPriceListItem;
import resto.db.Guid;

/**
 * A row of the independent price list file, made into an item of the price list.
 */
public class IndependentPriceListItemInfo extends IncomingPriceListItemInfo {

    /**
     * Price and deviation may be null; toItem writes 0 for them.
     */
    public IndependentPriceListItemInfo(@NotNull Product nativeProduct, @NotNull Guid containerId, @Nullable BigDecimal costPrice,
                                        @Nullable BigDecimal allowablePriceDeviation) {
        super(nativeProduct, containerId, costPrice, allowablePriceDeviation);
    }

    /** The item; a price or deviation that nothing gave is 0. */
    @NotNull
    public IndependentPriceListItem toItem() {
        return new IndependentPriceListItem(getNativeProduct(), getContainerId(), orZero(getCostPrice()), orZero(getAllowablePriceDeviation()));
    }

    @NotNull
    private static BigDecimal orZero(@Nullable BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
