package resto.frontDelivery.checkers;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.pricing.ClientPriceCategory;
import resto.back.pricing.DepartmentPriceCategoryKey;
import resto.back.pricing.PricingService;
import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.back.store.ProductSizeKey;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.utils.DateUtils;

/**
 * Checks that the products of orders are on the menu (price list) of the department of the
 * terminal that takes them. Until {@link #formData} names the department and the products, every
 * product passes; so does a product that the department's menu does not name.
 */
public class ProductPriceListChecker {

    @Nullable
    private DepartmentEntity department;

    @Nullable
    private Collection<Product> products;

    /** The menu by day: product size to its prices by price category. */
    @NotNull
    private final Map<Date, Map<ProductSizeKey, Map<DepartmentPriceCategoryKey, PricingService.PriceIncludedPair>>> menus = new HashMap<>();

    public void formData(@NotNull DepartmentEntity department, @NotNull Date date, @NotNull Collection<Product> products) {
        this.department = department;
        this.products = products;
        // A new department or product set makes every cached day stale.
        menus.clear();
        // Loads the given day at once. Other days load the first time a product is checked for
        // them.
        getMenu(date);
    }

    /**
     * Whether the product (of the size) may be sold at the date at the price category: false only
     * when the department's menu takes it off at that category (or at the base prices, when the
     * category has no price of its own).
     */
    public boolean checkProduct(@NotNull Guid productId, @Nullable Guid sizeId, @NotNull Date date,
                                @Nullable ClientPriceCategory priceCategory) {
        // Until formData is called, every product passes.
        if (department == null) {
            return true;
        }
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        Product product = entityManager.get(Product.class, productId);
        // A product the server does not know passes.
        if (product == null) {
            return true;
        }
        ProductSize size = sizeId == null ? null : entityManager.get(ProductSize.class, sizeId);
        Map<DepartmentPriceCategoryKey, PricingService.PriceIncludedPair> prices = getMenu(date).get(ProductSizeKey.of(product, size));
        // A product size that the department's menu does not name passes.
        if (prices == null) {
            return true;
        }
        // Uses the price of the category first, then the base price (no category). If neither is
        // found, the product passes.
        PricingService.PriceIncludedPair price = prices.get(new DepartmentPriceCategoryKey(department, priceCategory));
        if (price == null) {
            price = prices.get(new DepartmentPriceCategoryKey(department, null));
        }
        return price == null || price.isIncludedInMenu();
    }

    @NotNull
    private Map<ProductSizeKey, Map<DepartmentPriceCategoryKey, PricingService.PriceIncludedPair>> getMenu(@NotNull Date date) {
        // Cached by day, truncated. The prices are loaded for the first date seen on a day and
        // reused for every later time of that day.
        return menus.computeIfAbsent(DateUtils.truncateToDay(date), day -> PricingService.getPricesIncludedInMenu(
                products, java.util.Collections.singleton(department), date, true));
    }
}
