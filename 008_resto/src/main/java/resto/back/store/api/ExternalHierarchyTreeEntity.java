package resto.back.store.api;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;

/**
 * A node of the external hierarchy of products (a group or a product bound to a group), with what
 * the web shows of it: name, description, tags, images and the texts for search engines.
 */
@DataClassEntityField
public abstract class ExternalHierarchyTreeEntity {

    /**
     * The id that the parentId of the nodes inside a group refers to.
     */
    private Guid id;

    @DefaultNull
    @Nullable
    private Guid parentId;

    /**
     * Defaults to 0 when not stored, so several nodes may share the same value.
     */
    @DefaultNumber(0)
    private int order;

    /**
     * This and the texts below may each be null.
     */
    @DefaultNull
    @Nullable
    private String name;

    @DefaultNull
    @Nullable
    private String description;

    @DefaultNull
    @Nullable
    private String additionalInfo;

    @DefaultNull
    @Nullable
    private String tags;

    @DefaultNull
    @Nullable
    private String seoDescription;

    @DefaultNull
    @Nullable
    private String seoText;

    @DefaultNull
    @Nullable
    private String seoKeywords;

    @DefaultNull
    @Nullable
    private String seoTitle;

    /**
     * Null until first read through getImages.
     */
    @DefaultNull
    @Nullable
    private List<ExternalHierarchyTreeEntityImage> images;

    @ConstructorWithoutArgs
    protected ExternalHierarchyTreeEntity() {
    }

    public Guid getId() {
        return id;
    }

    /**
     * The group that holds the node; none at the top of the hierarchy.
     */
    @Nullable
    public Guid getParentId() {
        return parentId;
    }

    public int getOrder() {
        return order;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Nullable
    public String getTags() {
        return tags;
    }

    @Nullable
    public String getSeoDescription() {
        return seoDescription;
    }

    @Nullable
    public String getSeoText() {
        return seoText;
    }

    @Nullable
    public String getSeoKeywords() {
        return seoKeywords;
    }

    @Nullable
    public String getSeoTitle() {
        return seoTitle;
    }

    /**
     * Made on first read, so callers never get null and may add to the list.
     */
    public List<ExternalHierarchyTreeEntityImage> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }
        return images;
    }
}
