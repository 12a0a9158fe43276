/*
 * Carries one group of products for the nomenclature upload. The id and name are fixed at
 * construction, and the deleted flag, code and order are set through setters.
 */
package resto.iikonet.nomenclature.upload;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A group of products: its code, place among its siblings, whether it is deleted.
 */
public class ProductsGroupUpload {
    @NotNull
    private final UUID id;
    @Nullable
    private final String name;
    private boolean isDeleted;
    @Nullable
    private String code;
    /**
     * Zero until setOrder is called, so groups that are never given an order all share zero.
     */
    private int order;

    public ProductsGroupUpload(@NotNull UUID id, @Nullable String name) {
        this.id = id;
        this.name = name;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
