/*
 * Holds one merged menu-change entry: a fixed set of attributes (product, size, price, tax,
 * cooking place, flags, per-category prices and inclusion, container) plus a growable set of
 * departments and an id. The constructor copies the department collection into its own HashSet.
 * Everything else is stored as given. Equality and hashing use the attributes only, not id or
 * departments, so entries with the same attributes are equal whichever departments they cover.
 */
package resto.db.upgrade.helpers;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.utils.DecimalUtils;

/**
 * «Склеена» по какому-то признаку из различных TreeMenuChangeDocumentItem.
 */
public abstract class TreeMenuChangeDocumentItemMerged<TDepartment, TProduct, TProductSize, TTaxCategory, TCookingPlaceType, TClientPriceCategory> {

    /**
     * Not final and left out of equals and hashCode. Two entries with different ids but equal
     * attributes are still equal.
     */
    protected Guid id;
    /**
     * Own HashSet copy of the constructor argument, so duplicate departments collapse. It is left
     * out of equals and hashCode, so adding departments to an entry already held in a hash set
     * keeps it in its bucket.
     */
    protected final Set<TDepartment> departments;
    protected final TProduct product;
    protected final TProductSize productSize;
    /**
     * A Boolean, so it has three states. In equals a null matches only another null.
     */
    protected final Boolean including;
    protected final BigDecimal newPrice;
    protected final TTaxCategory taxCategory;
    protected final boolean isTaxCategoryEnabled;
    protected final TCookingPlaceType cookingPlaceType;
    protected final Boolean isDishOfDay;
    protected final Boolean isFlyerProgram;
    /**
     * Stored as passed, not copied, and both maps are compared and hashed by content. Changing a
     * map after the entry is placed in a hash-based collection changes its hash code.
     */
    protected final Map<TClientPriceCategory, BigDecimal> pricesForCategories;
    protected final Map<TClientPriceCategory, Boolean> includeForCategories;
    protected final Guid containerId;

    protected TreeMenuChangeDocumentItemMerged(Guid id,
                                               @NotNull Collection<TDepartment> departments,
                                               TProduct product,
                                               TProductSize productSize,
                                               Boolean including,
                                               BigDecimal newPrice,
                                               TTaxCategory taxCategory,
                                               boolean isTaxCategoryEnabled,
                                               TCookingPlaceType cookingPlaceType,
                                               Boolean isDishOfDay,
                                               Boolean isFlyerProgram,
                                               Map<TClientPriceCategory, BigDecimal> pricesForCategories,
                                               Map<TClientPriceCategory, Boolean> includeForCategories,
                                               Guid containerId) {
        // The set must exist before addAll. A null department collection fails here with a
        // NullPointerException, as HashSet.addAll iterates its argument.
        this.departments = new HashSet<>();
        this.id = id;
        this.departments.addAll(departments);
        this.product = product;
        this.productSize = productSize;
        this.including = including;
        this.newPrice = newPrice;
        this.taxCategory = taxCategory;
        this.isTaxCategoryEnabled = isTaxCategoryEnabled;
        this.cookingPlaceType = cookingPlaceType;
        this.isDishOfDay = isDishOfDay;
        this.isFlyerProgram = isFlyerProgram;
        this.pricesForCategories = pricesForCategories;
        this.includeForCategories = includeForCategories;
        this.containerId = containerId;
    }

    public Guid getId() {
        return id;
    }

    /**
     * Returns the internal set itself, not a copy. Departments added or removed through it change
     * this entry.
     */
    public Set<TDepartment> getDepartments() {
        return departments;
    }

    public TProduct getProduct() {
        return product;
    }

    public TProductSize getProductSize() {
        return productSize;
    }

    public Boolean isIncluding() {
        return including;
    }

    public BigDecimal getNewPrice() {
        return newPrice;
    }

    public TTaxCategory getTaxCategory() {
        return taxCategory;
    }

    public boolean isTaxCategoryEnabled() {
        return isTaxCategoryEnabled;
    }

    public TCookingPlaceType getCookingPlaceType() {
        return cookingPlaceType;
    }

    public Boolean isDishOfDay() {
        return isDishOfDay;
    }

    public Boolean isFlyerProgram() {
        return isFlyerProgram;
    }

    public Map<TClientPriceCategory, BigDecimal> getPricesForCategories() {
        return pricesForCategories;
    }

    public Map<TClientPriceCategory, Boolean> getIncludeForCategories() {
        return includeForCategories;
    }

    public Guid getContainerId() {
        return containerId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares by exact runtime class, so instances of different subclasses are never equal,
        // even with identical attributes.
        if (o == null || getClass() != o.getClass()) return false;
        TreeMenuChangeDocumentItemMerged<?, ?, ?, ?, ?, ?> that = (TreeMenuChangeDocumentItemMerged<?, ?, ?, ?, ?, ?>) o;
        return Objects.equals(including, that.including) &&
                Objects.equals(isDishOfDay, that.isDishOfDay) &&
                Objects.equals(isFlyerProgram, that.isFlyerProgram) &&
                Objects.equals(product, that.product) &&
                Objects.equals(productSize, that.productSize) &&
                DecimalUtils.areEqual(newPrice, that.newPrice) &&
                Objects.equals(taxCategory, that.taxCategory) &&
                Objects.equals(isTaxCategoryEnabled, that.isTaxCategoryEnabled) &&
                Objects.equals(cookingPlaceType, that.cookingPlaceType) &&
                Objects.equals(pricesForCategories, that.pricesForCategories) &&
                Objects.equals(includeForCategories, that.includeForCategories) &&
                Objects.equals(containerId, that.containerId);
    }

    /**
     * Hashes newPrice with trailing zeros stripped, so prices such as 10.0 and 10.00 that are
     * equal under equals land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                including,
                isDishOfDay,
                isFlyerProgram,
                product,
                productSize,
                newPrice == null ? null : newPrice.stripTrailingZeros(),
                taxCategory,
                isTaxCategoryEnabled,
                cookingPlaceType,
                pricesForCategories,
                includeForCategories,
                containerId);
    }

    @Override
    public String toString() {
        // Lists departments but not id, because two equal entries can differ in department set, so
        // departments are what tells them apart in logs.
        return String.format("%s {product=%s, productSize=%s, departments=%s, newPrice=%s}", this.getClass().getSimpleName(), product, productSize, departments, newPrice);
    }
}
