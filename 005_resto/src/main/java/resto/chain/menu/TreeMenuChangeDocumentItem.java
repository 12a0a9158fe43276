/*
 * Holds one row of a menu change document: the owning document, a set of departments, a product
 * and optional size, and the settings written into a price list record for each of those
 * departments. The document reads these getters when it processes items and when it merges them;
 * in merging, departments are the only field allowed to differ. Unlike the document's own
 * mutators, the setters here change fields directly, without updating() and update().
 */
package resto.chain.menu;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentItem;
import resto.back.pricing.ClientPriceCategory;
import resto.back.store.Product;
import resto.back.store.TaxCategory;
import resto.back.store.ProductSize;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Item of a menu change document: for a product (size) on some departments, whether it is put on
 * or taken off the menu and at what price.
 */
@Entity
@AccessType("field")
public class TreeMenuChangeDocumentItem extends DocumentItem {

    /**
     * Back reference that the document's items list is mapped by; the constructor sets it.
     */
    @ManyToOne
    @org.jetbrains.annotations.NotNull
    private TreeMenuChangeDocument document;

    /**
     * Always a HashSet of the item's own, because the constructor and setDepartments copy the set
     * they receive. getDepartments returns it directly, so callers can still edit it in place.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "TreeMenuChangeDocumentItem"),
            @Parameter(name = "fieldName", value = "departments")
    })
    @org.jetbrains.annotations.NotNull
    private Set<DepartmentEntity> departments = new HashSet<>();

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private ProductSize productSize;

    /** Whether the product is put on the menu (true) or taken off it (false). */
    @DefaultBool(true)
    private boolean including = true;

    /**
     * Copied into each written price list record as its price; a null value is passed through
     * unchanged.
     */
    @DefaultNull
    @Nullable
    private BigDecimal newPrice;

    /**
     * A category mapped to null counts as off the menu for that category in the written record,
     * since PriceListItem.getIncludeForCategories tests for a non-null price.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "TreeMenuChangeDocumentItem"),
            @Parameter(name = "fieldName", value = "pricesForCategories")
    })
    @org.jetbrains.annotations.NotNull
    private Map<ClientPriceCategory, BigDecimal> pricesForCategories = new HashMap<>();

    /** The product is the dish of the day in the departments. */
    private boolean dishOfDay;

    /** The product is sold by the flyer program in the departments. */
    private boolean flyerProgram;

    /** Tax category of the product in the departments; null: the product's own. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private TaxCategory taxCategory;

    @ConstructorWithoutArgs
    protected TreeMenuChangeDocumentItem() {
    }

    /**
     * Takes a fresh id from Guid.next. The other settings start at their field defaults and are
     * set afterwards: including is true, the price and tax category are null, the flags are false
     * and the category map is empty.
     */
    public TreeMenuChangeDocumentItem(@org.jetbrains.annotations.NotNull TreeMenuChangeDocument document, int num,
                                      @org.jetbrains.annotations.NotNull Set<? extends DepartmentEntity> departments,
                                      @org.jetbrains.annotations.NotNull Product product, @Nullable ProductSize productSize) {
        super(Guid.next(), num);
        this.document = document;
        // Copying also turns a set of DepartmentEntity subtypes into a Set<DepartmentEntity>.
        this.departments = new HashSet<>(departments);
        this.product = product;
        this.productSize = productSize;
    }

    @org.jetbrains.annotations.NotNull
    public TreeMenuChangeDocument getDocument() {
        return document;
    }

    @org.jetbrains.annotations.NotNull
    public Set<DepartmentEntity> getDepartments() {
        // Returns the held set itself; mergeItems reads it and then replaces it through
        // setDepartments.
        return departments;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @Nullable
    public ProductSize getProductSize() {
        return productSize;
    }

    public boolean isIncluding() {
        return including;
    }

    public void setIncluding(boolean including) {
        this.including = including;
    }

    @Nullable
    public BigDecimal getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(@Nullable BigDecimal newPrice) {
        this.newPrice = newPrice;
    }

    @org.jetbrains.annotations.NotNull
    public Map<ClientPriceCategory, BigDecimal> getPricesForCategories() {
        // Returns the held map; the document passes it on to price list records, and mergeItems
        // compares these maps with equals.
        return pricesForCategories;
    }

    public void setPricesForCategories(@org.jetbrains.annotations.NotNull Map<ClientPriceCategory, BigDecimal> pricesForCategories) {
        // Stores the given map without copying, so the caller's later changes to it show in the
        // item.
        this.pricesForCategories = pricesForCategories;
    }

    public boolean isDishOfDay() {
        return dishOfDay;
    }

    public void setDishOfDay(boolean dishOfDay) {
        this.dishOfDay = dishOfDay;
    }

    public boolean isFlyerProgram() {
        return flyerProgram;
    }

    public void setFlyerProgram(boolean flyerProgram) {
        this.flyerProgram = flyerProgram;
    }

    @Nullable
    public TaxCategory getTaxCategory() {
        return taxCategory;
    }

    public void setTaxCategory(@Nullable TaxCategory taxCategory) {
        this.taxCategory = taxCategory;
    }

    /** Sets the departments of the item. */
    public void setDepartments(@org.jetbrains.annotations.NotNull Set<? extends DepartmentEntity> departments) {
        // Copies the set; for example, merging items for {D1} and {D1, D2} passes {D1, D2} here.
        this.departments = new HashSet<>(departments);
    }
}
