/*
 * Upload record that binds one product to a place in a product hierarchy: its own id, the product
 * id, an optional level id, a sort order and optional display and SEO texts. Every value arrives
 * through the single constructor, and no field has a setter, so an instance stays as built even
 * though the text fields are not final.
 */
package resto.iikonet.nomenclature.upload;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProductHierarchyBindingUpload {
    @NotNull
    private final UUID id;
    @NotNull
    private final UUID productId;
    @Nullable
    private final UUID levelId;
    /**
     * A primitive int, so the order is always present; 0 is an ordinary value, not "unset".
     */
    private final int order;
    @Nullable
    private final String name;
    @Nullable
    private String additionalInfo;
    @Nullable
    private String tags;
    @Nullable
    private String seoDescription;
    @Nullable
    private String seoText;
    @Nullable
    private String seoKeywords;
    @Nullable
    private String seoTitle;
    @Nullable
    private String description;

    /**
     * Most arguments are nullable Strings in a fixed position, so swapping two of them, say
     * seoText and seoKeywords, still compiles and silently stores each in the other's field.
     */
    public ProductHierarchyBindingUpload(@NotNull UUID id, @NotNull UUID productId, @Nullable UUID levelId, int order, @Nullable String name, @Nullable String additionalInfo, @Nullable String tags, @Nullable String seoDescription, @Nullable String seoText, @Nullable String seoKeywords, @Nullable String seoTitle, @Nullable String description) {
        this.id = id;
        this.productId = productId;
        this.levelId = levelId;
        this.order = order;
        this.name = name;
        this.additionalInfo = additionalInfo;
        this.tags = tags;
        // The assignments run in a different order from the parameters, which does no harm because
        // each field takes its own named parameter.
        this.description = description;
        this.seoDescription = seoDescription;
        this.seoText = seoText;
        this.seoKeywords = seoKeywords;
        this.seoTitle = seoTitle;
    }

    @NotNull
    public UUID getId() {
        return this.id;
    }

    @NotNull
    public UUID getProductId() {
        return this.productId;
    }

    public int getOrder() {
        return this.order;
    }

    @Nullable
    public UUID getLevelId() {
        return this.levelId;
    }

    @Nullable
    public String getAdditionalInfo() {
        return this.additionalInfo;
    }

    @Nullable
    public String getTags() {
        return this.tags;
    }

    @Nullable
    public String getSeoDescription() {
        return this.seoDescription;
    }

    @Nullable
    public String getSeoText() {
        return this.seoText;
    }

    @Nullable
    public String getSeoKeywords() {
        return this.seoKeywords;
    }

    @Nullable
    public String getSeoTitle() {
        return this.seoTitle;
    }

    @Nullable
    public String getDescription() {
        return this.description;
    }

    @Nullable
    public String getName() {
        return this.name;
    }
}
