package resto.back.pricing;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSizeKey;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.PriceListItem;
import resto.chain.menu.dao.PriceListTable;

/**
 * Prices of products in the menus (price lists) of departments.
 */
public class PricingService {

    /**
     * Only static methods; the class is never instantiated.
     */
    private PricingService() {
    }

    /**
     * The prices of the products (of each size) in the menus of the departments at the date, and
     * whether they are on the menu: for each product size, by department and client price category
     * (the base price under no category). With withCategoryPrices the prices of the categories
     * are given too. A product size that no menu of the departments names is left out.
     */
    @NotNull
    public static Map<ProductSizeKey, Map<DepartmentPriceCategoryKey, PriceIncludedPair>> getPricesIncludedInMenu(
            @NotNull Collection<Product> products, @NotNull Collection<? extends DepartmentEntity> departments,
            @NotNull Date date, boolean withCategoryPrices) {
        Map<ProductSizeKey, Map<DepartmentPriceCategoryKey, PriceIncludedPair>> result = new HashMap<>();
        // One entry per price list item. Items of the same product size share one inner map, keyed
        // by department and category.
        for (PriceListItem item : PriceListTable.getInstance().getPriceListItemsBy(date, departments, products, false).values()) {
            Map<DepartmentPriceCategoryKey, PriceIncludedPair> prices =
                    result.computeIfAbsent(item.getProductSizeKey(), key -> new HashMap<>());
            // The base price goes under a null category. A later item for the same department and
            // size replaces it.
            prices.put(new DepartmentPriceCategoryKey(item.getDepartment(), null),
                    new PriceIncludedPair(item.getPrice(), item.isIncluded()));
            if (withCategoryPrices) {
                // Category prices are read from copyWithoutDeletedCategories(). Each takes the
                // item's included flag, since a category has no flag of its own.
                item.copyWithoutDeletedCategories().getPricesForCategories().forEach((category, price) ->
                        prices.put(new DepartmentPriceCategoryKey(item.getDepartment(), category),
                                new PriceIncludedPair(price, item.isIncluded())));
            }
        }
        // A product size with no price list item never gets a key.
        return result;
    }

    /**
     * A price in a menu and whether the product is on it.
     */
    public static class PriceIncludedPair {

        @Nullable
        private final BigDecimal price;

        private final boolean includedInMenu;

        public PriceIncludedPair(@Nullable BigDecimal price, boolean includedInMenu) {
            this.price = price;
            this.includedInMenu = includedInMenu;
        }

        /** The price; zero when the menu names the product without a price. */
        @NotNull
        public BigDecimal getPrice() {
            // A missing price reads as zero, so callers cannot tell a missing price from a zero
            // one.
            return price == null ? BigDecimal.ZERO : price;
        }

        public boolean isIncludedInMenu() {
            return includedInMenu;
        }
    }
}
