package resto.back.store.api;

import org.jetbrains.annotations.NotNull;

import resto.back.images.SavedImageInfo;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * An image of a node of the external hierarchy of products.
 */
@DataClassEntityField
public class ExternalHierarchyTreeEntityImage {

    private SavedImageInfo image;

    @ConstructorWithoutArgs
    protected ExternalHierarchyTreeEntityImage() {
    }

    public ExternalHierarchyTreeEntityImage(@NotNull SavedImageInfo image) {
        this.image = image;
    }

    public SavedImageInfo getImage() {
        return image;
    }
}
