package resto.back.store.api;

import resto.back.images.SavedImageInfo;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * An image of a node of the external hierarchy of products.
 */
@DataClassEntityField
public class ExternalHierarchyTreeEntityImage {

    /**
     * The saved image; a node's list holds these wrappers, not the images themselves.
     */
    private SavedImageInfo image;

    @ConstructorWithoutArgs
    protected ExternalHierarchyTreeEntityImage() {
    }

    public SavedImageInfo getImage() {
        return image;
    }
}
