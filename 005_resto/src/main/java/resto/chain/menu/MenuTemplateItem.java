/*
 * Carries one price table row as a plain value: the row number, the product and optional size, the
 * base price and a map of per-category prices. Values are set only through the full constructor,
 * and there are no setters. The category map is still shared with whoever passed it in.
 */
package resto.chain.menu;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.pricing.ClientPriceCategory;
import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Row of a menu template's price table: a product (size) with its price and its prices for the
 * client price categories.
 */
@DataClassEntityField
public class MenuTemplateItem {

    /**
     * Row number as the caller gives it; nothing here checks that numbers are unique or
     * contiguous.
     */
    private int num;

    @NotNull
    private Product product;

    @Nullable
    private ProductSize productSize;

    /**
     * May be null; the per-category prices are kept separately in the map below and do not depend
     * on it.
     */
    @Nullable
    private BigDecimal priceForBaseCategory;

    @NotNull
    private Map<ClientPriceCategory, BigDecimal> pricesForCategories = new HashMap<>();

    @SuppressWarnings("ConstantConditions")
    @ConstructorWithoutArgs
    protected MenuTemplateItem() {
        // Assigns null explicitly to a field declared not-null; the warning suppression above
        // covers this assignment.
        product = null;
    }

    public MenuTemplateItem(int num, @NotNull Product product, @Nullable ProductSize productSize,
                            @Nullable BigDecimal priceForBaseCategory,
                            @NotNull Map<ClientPriceCategory, BigDecimal> pricesForCategories) {
        this.num = num;
        this.product = product;
        this.productSize = productSize;
        this.priceForBaseCategory = priceForBaseCategory;
        // Stores the caller's map itself, not a copy. getPricesForCategories returns that same
        // map, so a change made through either side shows in the row.
        this.pricesForCategories = pricesForCategories;
    }

    public int getNum() {
        return num;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    @Nullable
    public ProductSize getProductSize() {
        return productSize;
    }

    @Nullable
    public BigDecimal getPriceForBaseCategory() {
        return priceForBaseCategory;
    }

    @NotNull
    public Map<ClientPriceCategory, BigDecimal> getPricesForCategories() {
        return pricesForCategories;
    }
}
