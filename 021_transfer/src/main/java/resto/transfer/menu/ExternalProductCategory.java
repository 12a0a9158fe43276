/*
 * Maps a stored product category to and from its flat transfer form, keyed by an integer external
 * id. Export asks the mapping context for that id and copies the name, deleted flag and mapping
 * details. Import looks the category up or creates it through the resolving strategy, copies back
 * the name and deleted flag, and reports whether anything changed.
 */
package resto.transfer.menu;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.ProductCategory;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;

@DataClass
public class ExternalProductCategory {
    private int id;
    private String name;
    @DefaultNull
    private Boolean deleted = false;
    @DefaultNull
    private String externalMappingId;
    @DefaultNull
    private String externalType;

    public ExternalProductCategory() {
    }

    public ExternalProductCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Nullable
    public static ExternalProductCategory toExternal(ProductCategory productCategory, ExportContext mapping) {
        final ExternalProductCategory extProductCategory = new ExternalProductCategory();
        // Categories without an integer mapping are not exported, so the caller must handle a null
        // result.
        Integer key = mapping.getIntegerExternalKey(productCategory, ExportNotFoundBehavior.RETURN_NULL);
        if (key == null) {
            return null;
        }
        // Key 0 is skipped only when the cafe setup's compatibility flag is on; otherwise a
        // category with key 0 is exported normally.
        if (key == 0 && CafeSetup.getCafe().isCompatibilityWithRKeeper()) {
            // Если idexext = 0, то нам не нужно выгружать, для группы
            // задающей товары без категории
            return null;
        }
        extProductCategory.id = key;
        extProductCategory.name = productCategory.getName();
        extProductCategory.externalType = mapping.getMappingExternalType(productCategory);
        extProductCategory.externalMappingId = mapping.getMappingDescription(productCategory);
        extProductCategory.deleted = productCategory.isDeleted();
        return extProductCategory;
    }

    /**
     * Lookups are cached by the id string. A missing category is created with a fresh Guid and an
     * empty name, to be filled in by toInternal.
     */
    public static @NotNull ProductCategory getOrCreateProductCategory(@NotNull String id, @NotNull ImportResolvingStrategy resolvingStrategy) {
        //noinspection ConstantConditions
        return resolvingStrategy.getOrCreateCachedEntity(ProductCategory.class, id,
                () -> new ProductCategory(Guid.next(), ""));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalMappingId() {
        return externalMappingId;
    }

    public boolean isDeleted() {
        // A null flag counts as not deleted.
        return deleted == null ? false : deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Only fields that differ are written, and the changed flag tells the strategy whether
     * anything needs saving. A freshly created category always differs in name unless the incoming
     * name is also the empty string.
     */
    public ProductCategory toInternal(ImportResolvingStrategy resolvingStrategy) {
        ProductCategory productCategory = getOrCreateProductCategory(String.valueOf(this.id), resolvingStrategy);
        boolean changed = false;
        if (!Objects.equal(this.name, productCategory.getName())) {
            changed = true;
            productCategory.setNameLocal(this.name);
        }
        final boolean isDeleted = isDeleted();
        if (isDeleted != productCategory.isDeleted()) {
            changed = true;
            productCategory.setDeleted(isDeleted);
        }
        resolvingStrategy.onInitialized(productCategory, changed);
        return productCategory;
    }
}
