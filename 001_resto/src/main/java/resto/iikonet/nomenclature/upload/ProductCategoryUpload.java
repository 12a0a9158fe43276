/*
 * Carries a product category's id and name for the nomenclature upload, with a deleted flag that
 * stays false until setDeleted is called.
 */
package resto.iikonet.nomenclature.upload;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A category of products.
 */
public class ProductCategoryUpload {
    @NotNull
    private final UUID id;
    @Nullable
    private final String name;
    private boolean isDeleted;

    public ProductCategoryUpload(@NotNull UUID id, @Nullable String name) {
        this.id = id;
        this.name = name;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }
}
