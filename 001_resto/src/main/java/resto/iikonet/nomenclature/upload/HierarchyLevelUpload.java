/*
 * Describes one level of a products hierarchy for upload. Its id, display name and sort order are
 * fixed at construction, and an optional parent link and web texts (tags, description and the SEO
 * fields) are set afterwards. Instances are collected by ProductsHierarchyUpload.addLevels. The
 * class only carries data and has no getters.
 */
package resto.iikonet.nomenclature.upload;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A level (group) of a hierarchy of products, its parent level and what the web shows of it.
 */
public class HierarchyLevelUpload {
    @NotNull
    private final UUID id;
    @Nullable
    private final String name;
    /**
     * Fixed at construction; nothing here checks it against the order of sibling levels.
     */
    private final int order;
    /**
     * Null unless setParentLevelId is called with a value; the setter also accepts null, which
     * clears it.
     */
    @Nullable
    private UUID parentLevelId;
    @Nullable
    private String additionalInfo;
    @Nullable
    private String tags;
    @Nullable
    private String description;
    @Nullable
    private String seoDescription;
    @Nullable
    private String seoKeywords;
    @Nullable
    private String seoText;
    @Nullable
    private String seoTitle;

    public HierarchyLevelUpload(@NotNull UUID id, @Nullable String name, int order) {
        this.id = id;
        this.name = name;
        this.order = order;
    }

    public void setParentLevelId(@Nullable UUID parentLevelId) {
        this.parentLevelId = parentLevelId;
    }

    public void setAdditionalInfo(@Nullable String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setTags(@Nullable String tags) {
        this.tags = tags;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public void setSeoDescription(@Nullable String seoDescription) {
        this.seoDescription = seoDescription;
    }

    public void setSeoKeywords(@Nullable String seoKeywords) {
        this.seoKeywords = seoKeywords;
    }

    public void setSeoText(@Nullable String seoText) {
        this.seoText = seoText;
    }

    public void setSeoTitle(@Nullable String seoTitle) {
        this.seoTitle = seoTitle;
    }
}
