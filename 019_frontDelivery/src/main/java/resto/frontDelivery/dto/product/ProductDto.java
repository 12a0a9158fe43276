/*
 * Carries a product as its id and display name. Equality and the hash code use only the id, so two
 * instances with one id and different names count as the same product in sets and maps.
 */
package resto.frontDelivery.dto.product;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * A product, by id and name; equal by id.
 */
@DataClass
public class ProductDto {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid productId;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String name;

    /**
     * Final fields must be assigned in every constructor, so both are set to null here.
     */
    @ConstructorWithoutArgs
    protected ProductDto() {
        this.productId = null;
        this.name = null;
    }

    public ProductDto(@org.jetbrains.annotations.NotNull Guid productId, @org.jetbrains.annotations.NotNull String name) {
        this.productId = productId;
        this.name = name;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getProductId() {
        return productId;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // For example, equal ids with the names "Tea" and "Green tea" give true. A null argument
        // gives false through the instanceof test.
        return this == o || o instanceof ProductDto && productId.equals(((ProductDto) o).productId);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone so that it agrees with equals.
        return productId.hashCode();
    }
}
