/*
 * Holds an entity's reference to a saved image by its identifier, kept as a field of the owning
 * entity.
 */
package resto.back.images;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.Guid;

/**
 * Ссылка сущности на сохранённое изображение.
 */
@DataClassEntityField
public class SavedImageInfo {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid imageId;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected SavedImageInfo() {
        // Left null by the no-argument constructor; the not-null contract holds once the field is
        // filled.
        imageId = null;
    }

    public SavedImageInfo(@org.jetbrains.annotations.NotNull Guid imageId) {
        this.imageId = imageId;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getImageId() {
        return imageId;
    }
}
