/*
 * Adds no fields or logic of its own to AbstractIncomingPriceListItem; it only gives
 * IndependentPriceList its item type, whose entries IncomingPriceListServiceHelper checks for
 * repeats and negative values.
 */
package resto.back.store.pricelist;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.Guid;

/**
 * Item of the price list that does not depend on the supplier.
 */
@DataClassEntityField
public class IndependentPriceListItem extends AbstractIncomingPriceListItem {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected IndependentPriceListItem() {
    }

    public IndependentPriceListItem(@NotNull Product nativeProduct, @NotNull Guid containerId, @Nullable BigDecimal costPrice,
                                    @Nullable BigDecimal allowablePriceDeviation) {
        // containerId is never null; Guid.EMPTY stands for no container.
        super(nativeProduct, containerId, costPrice, allowablePriceDeviation);
    }
}
