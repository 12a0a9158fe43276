/*
 * Gathers one hierarchy of products for upload, tagged with its ProductsHierarchyType. It holds
 * the levels and product bindings to send, and the ids of levels and products to remove. Each list
 * starts empty and only grows through the varargs add methods, which append in argument order.
 */
package resto.iikonet.nomenclature.upload;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.iikonet.nomenclature.ProductsHierarchyType;

/**
 * A hierarchy of products: its levels and the products bound to them, and the levels and products
 * it no longer holds.
 */
public class ProductsHierarchyUpload {
    @NotNull
    private final ProductsHierarchyType type;
    @NotNull
    private final List<HierarchyLevelUpload> levels = new LinkedList<>();
    @NotNull
    private final List<ProductHierarchyBindingUpload> products = new LinkedList<>();
    @NotNull
    private final List<UUID> deletedLevels = new LinkedList<>();
    @NotNull
    private final List<UUID> deletedProducts = new LinkedList<>();

    public ProductsHierarchyUpload(@NotNull ProductsHierarchyType type) {
        this.type = type;
    }

    @NotNull
    public ProductsHierarchyType getType() {
        return type;
    }

    /**
     * Returns the live list, not a copy, so callers can also add to it or clear it directly.
     */
    @NotNull
    public List<HierarchyLevelUpload> getLevels() {
        return levels;
    }

    @NotNull
    public List<ProductHierarchyBindingUpload> getProducts() {
        return products;
    }

    /**
     * Collections.addAll appends each element in turn. A call with no arguments changes nothing,
     * and the same entry added twice is kept twice.
     */
    public void addLevels(@NotNull HierarchyLevelUpload... levelsToAdd) {
        Collections.addAll(levels, levelsToAdd);
    }

    public void addProducts(@NotNull ProductHierarchyBindingUpload... productsToAdd) {
        Collections.addAll(products, productsToAdd);
    }

    public void addDeletedLevels(@NotNull UUID... ids) {
        Collections.addAll(deletedLevels, ids);
    }

    public void addDeletedProducts(@NotNull UUID... ids) {
        Collections.addAll(deletedProducts, ids);
    }
}
