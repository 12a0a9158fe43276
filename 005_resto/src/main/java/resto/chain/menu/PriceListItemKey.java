/*
 * Identifies a price list record by department, product and optional product size, and is embedded
 * in the record. equals and hashCode use all three fields, so two keys match only when department,
 * product and size all match, and a null size matches only another null size. This lets keys serve
 * in hash sets and maps, such as the sets the menu change document builds when it works out which
 * products leave the menu.
 */
package resto.chain.menu;

import java.util.Objects;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.back.store.ProductSizeKey;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;

/**
 * Key of the price list: department, product and product size (null for a product without sizes).
 */
@Embeddable
@AccessType("field")
@DataClassEntityField
public class PriceListItemKey {

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private DepartmentEntity department;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private ProductSize productSize;

    @ConstructorWithoutArgs
    protected PriceListItemKey() {
    }

    /**
     * Takes the department first; the other constructor takes the product first and passes null as
     * the size.
     */
    public PriceListItemKey(@org.jetbrains.annotations.NotNull DepartmentEntity department,
                            @org.jetbrains.annotations.NotNull Product product, @Nullable ProductSize productSize) {
        this.department = department;
        this.product = product;
        this.productSize = productSize;
    }

    /** The key of the product without a size. */
    public PriceListItemKey(@org.jetbrains.annotations.NotNull Product product,
                            @org.jetbrains.annotations.NotNull DepartmentEntity department) {
        // Puts the arguments back into the department-first order of the main constructor, with no
        // size.
        this(department, product, null);
    }

    @org.jetbrains.annotations.NotNull
    public DepartmentEntity getDepartment() {
        return department;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @Nullable
    public ProductSize getProductSize() {
        return productSize;
    }

    @org.jetbrains.annotations.NotNull
    public ProductSizeKey getProductSizeKey() {
        // Builds a new ProductSizeKey from the product and size on each call, so repeated calls
        // return different instances.
        return new ProductSizeKey(product, productSize);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same class, so an instance of a subclass never equals a
        // PriceListItemKey; this keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        PriceListItemKey that = (PriceListItemKey) o;
        // Objects.equals lets the null size of a product without sizes compare equal to another
        // null size without a null check.
        return Objects.equals(department, that.department) && Objects.equals(product, that.product)
                && Objects.equals(productSize, that.productSize);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal keys always give equal hash
        // codes.
        return Objects.hash(department, product, productSize);
    }

    @Override
    public String toString() {
        return "PriceListItemKey{department=" + department + ", product=" + product + ", productSize=" + productSize + '}';
    }
}
