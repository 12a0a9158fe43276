/*
 * Carries a product group as its id and display name. It does not override equals or hashCode, so,
 * unlike ProductDto, two instances compare by identity.
 */
package resto.frontDelivery.dto.product;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * A product group, by id and name.
 */
@DataClass
public class ProductGroupDto {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid productGroupId;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String name;

    /**
     * Final fields must be assigned in every constructor, so the no-argument form sets both to
     * null.
     */
    @ConstructorWithoutArgs
    protected ProductGroupDto() {
        this.productGroupId = null;
        this.name = null;
    }

    public ProductGroupDto(@org.jetbrains.annotations.NotNull Guid productGroupId, @org.jetbrains.annotations.NotNull String name) {
        this.productGroupId = productGroupId;
        this.name = name;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getProductGroupId() {
        return productGroupId;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }
}
