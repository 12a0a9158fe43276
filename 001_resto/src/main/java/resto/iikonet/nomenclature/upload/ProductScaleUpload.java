/*
 * Carries a size scale of products for the nomenclature upload; all its fields are final and set
 * once in the constructor.
 */
package resto.iikonet.nomenclature.upload;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.ProductSize;

/**
 * A scale of product sizes and its default size.
 */
public class ProductScaleUpload {
    @NotNull
    private final UUID id;
    @Nullable
    private final String name;
    private final boolean isDeleted;
    @Nullable
    private final UUID defaultProductSizeId;

    public ProductScaleUpload(@NotNull UUID id, @Nullable String name, boolean isDeleted, @Nullable ProductSize defaultProductSize) {
        this.id = id;
        this.name = name;
        this.isDeleted = isDeleted;
        // Only the id of the default size is kept, converted to a UUID; a null size leaves it
        // null.
        this.defaultProductSizeId = defaultProductSize == null ? null : defaultProductSize.getId().toUUID();
    }
}
