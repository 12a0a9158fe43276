package resto.back.store;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

/**
 * Size values for items of products taken without a size.
 */
public final class ProductSizeConstants {

    /** No size given: the item is of the product's default size. */
    @Nullable
    public static final ProductSize DEFAULT_PRODUCT_SIZE = null;

    /** Amount factor of an item without a size: the amount is taken as is. */
    public static final BigDecimal DEFAULT_AMOUNT_FACTOR = BigDecimal.ONE;

    /**
     * Only holds constants, so the private constructor keeps it from being created.
     */
    private ProductSizeConstants() {
    }
}
