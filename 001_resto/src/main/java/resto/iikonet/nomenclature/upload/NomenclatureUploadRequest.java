/*
 * Collects the nomenclature entities for one upload: products, groups, product hierarchies,
 * categories, scales and sizes, each in its own list that the constructor creates empty. Callers
 * fill the lists through the add methods, singly, by varargs or from collections. The getters hand
 * back the live lists, so changes made through a returned list show up in the request. hasChanges
 * looks only at products, groups and hierarchies, and the image count is a separate number the
 * caller sets.
 */
package resto.iikonet.nomenclature.upload;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;

import resto.iikonet.UploadRequest;

public class NomenclatureUploadRequest extends UploadRequest {
    @NotNull
    private final List<ProductUpload> products;
    @NotNull
    private final List<ProductsGroupUpload> groups;
    @NotNull
    private final List<ProductsHierarchyUpload> productHierarchies;
    @NotNull
    private final List<ProductCategoryUpload> productCategories;
    @NotNull
    private final List<ProductScaleUpload> productScales;
    @NotNull
    private final List<ProductSizeUpload> productSizes;
    @Transient
    private int imagesCount;

    public NomenclatureUploadRequest(@NotNull String clientId, UUID knownServerId, boolean forceReload) {
        // clientId, knownServerId and forceReload are passed on to UploadRequest.
        super(clientId, knownServerId, forceReload);
        // LinkedList keeps insertion order, so entities stay in the order they were added, and
        // duplicates are kept.
        this.products = new LinkedList<>();
        this.groups = new LinkedList<>();
        this.productHierarchies = new LinkedList<>();
        this.productCategories = new LinkedList<>();
        this.productScales = new LinkedList<>();
        this.productSizes = new LinkedList<>();
        this.imagesCount = 0;
    }

    public void addProducts(ProductUpload... products) {
        // Collections.addAll appends the varargs in order; a null array throws a
        // NullPointerException, and null elements are stored as they are.
        Collections.addAll(this.products, products);
    }

    public void addProducts(@NotNull Collection<ProductUpload> productsToAdd) {
        this.products.addAll(productsToAdd);
    }

    public void addProductHierarchies(ProductsHierarchyUpload... productHierarchiesToAdd) {
        Collections.addAll(this.productHierarchies, productHierarchiesToAdd);
    }

    public void addProductHierarchies(@NotNull Collection<ProductsHierarchyUpload> productHierarchiesToAdd) {
        this.productHierarchies.addAll(productHierarchiesToAdd);
    }

    public void addGroups(@NotNull Collection<ProductsGroupUpload> groupsToAdd) {
        this.groups.addAll(groupsToAdd);
    }

    public void addGroups(@NotNull ProductsGroupUpload... groupsToAdd) {
        Collections.addAll(this.groups, groupsToAdd);
    }

    public void addProductCategories(@NotNull Collection<ProductCategoryUpload> productCategoriesToAdd) {
        this.productCategories.addAll(productCategoriesToAdd);
    }

    public void addProductCategory(@NotNull ProductCategoryUpload productCategoryToAdd) {
        // Wraps the single category in a one-element array so that it goes through
        // Collections.addAll, which simply appends it.
        Collections.addAll(this.productCategories, new ProductCategoryUpload[]{productCategoryToAdd});
    }

    @NotNull
    public List<ProductUpload> getProducts() {
        // Returns the internal list itself, not a copy, so callers can change the request through
        // it.
        return this.products;
    }

    @NotNull
    public List<ProductsHierarchyUpload> getProductHierarchies() {
        return this.productHierarchies;
    }

    @NotNull
    public List<ProductsGroupUpload> getGroups() {
        return this.groups;
    }

    public boolean hasChanges() {
        // Categories, scales, sizes and imagesCount are not checked; a request holding one scale
        // and nothing else returns false.
        return !this.productHierarchies.isEmpty() || !this.products.isEmpty() || !this.groups.isEmpty();
    }

    public void setImagesCount(int imagesCount) {
        this.imagesCount = imagesCount;
    }

    public int getImagesCount() {
        return this.imagesCount;
    }

    @NotNull
    public List<ProductCategoryUpload> getProductCategories() {
        return this.productCategories;
    }

    @NotNull
    public List<ProductScaleUpload> getProductScales() {
        return this.productScales;
    }

    public void addProductScales(@NotNull Collection<ProductScaleUpload> productScalesToAdd) {
        this.productScales.addAll(productScalesToAdd);
    }

    public void addProductScale(@NotNull ProductScaleUpload productScaleToAdd) {
        Collections.addAll(this.productScales, new ProductScaleUpload[]{productScaleToAdd});
    }

    public void addProductSizes(@NotNull Collection<ProductSizeUpload> productSizesToAdd) {
        this.productSizes.addAll(productSizesToAdd);
    }

    public void addProductSize(@NotNull ProductSizeUpload productSizeToAdd) {
        Collections.addAll(this.productSizes, new ProductSizeUpload[]{productSizeToAdd});
    }
}
