/*
 * Pairs one product category's id and name with a discount percent, all fixed at construction.
 * Equality is by identity, so two items with equal values stay distinct in a set.
 */
package resto.iikonet.deliverySettings.discounts;

import java.math.BigDecimal;
import java.util.UUID;

import resto.back.store.ProductCategory;

public class ProductCategoryDiscountInfo {
    private UUID categoryId;
    private String categoryName;
    private BigDecimal percent;

    /**
     * The category and its id must be non-null; the percent is stored as given, even if null.
     */
    public ProductCategoryDiscountInfo(ProductCategory productCategory, BigDecimal percent) {
        this.categoryId = productCategory.getId().toUUID();
        this.categoryName = productCategory.getName();
        this.percent = percent;
    }

    public UUID getCategoryId() {
        return this.categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public BigDecimal getPercent() {
        return this.percent;
    }
}
