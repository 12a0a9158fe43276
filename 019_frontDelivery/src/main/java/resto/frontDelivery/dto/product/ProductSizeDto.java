/*
 * Carries a product size as its id and display name, built either from the two values or from a
 * store ProductSize. Equality is not overridden, so instances compare by identity.
 */
package resto.frontDelivery.dto.product;

import org.hibernate.validator.NotNull;

import resto.back.store.ProductSize;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * A product size, by id and name.
 */
@DataClass
public class ProductSizeDto {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid id;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String name;

    @ConstructorWithoutArgs
    protected ProductSizeDto() {
        // Both final fields need a value in every constructor, so they are set to null here.
        this.id = null;
        this.name = null;
    }

    public ProductSizeDto(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Copies the entity's id and name at construction, so later changes to the entity's fields do
     * not reach this object.
     */
    public ProductSizeDto(@org.jetbrains.annotations.NotNull ProductSize size) {
        this(size.getId(), size.getName());
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }
}
