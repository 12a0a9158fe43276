/*
 * Carries one image to be saved: its identifier, its data as a Base64 string and, optionally,
 * where it is shown. The identifier and data are required, and the usage string may stay null.
 */
package resto.back.images;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Изображение для сохранения: идентификатор и данные в Base64.
 */
@DataClass
public class SavedImageRequest {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid imageId;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String encodedImage;

    /** Where the image is shown, as "Class.field" of its owner. */
    @DefaultNull
    @Nullable
    private String usage;

    @ConstructorWithoutArgs(publicInSharp = true)
    public SavedImageRequest() {
        imageId = null;
        // Both required fields are null after the no-argument constructor until they are filled,
        // which is why toString must check encodedImage for null.
        encodedImage = null;
    }

    public SavedImageRequest(@org.jetbrains.annotations.NotNull Guid imageId, @org.jetbrains.annotations.NotNull String encodedImage,
                             @Nullable String usage) {
        this.imageId = imageId;
        this.encodedImage = encodedImage;
        this.usage = usage;
    }

    @Nullable
    public String getUsage() {
        return usage;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getImageId() {
        return imageId;
    }

    @org.jetbrains.annotations.NotNull
    public String getEncodedImage() {
        return encodedImage;
    }

    /**
     * A null image counts as length 0, so a half-filled request can still be logged without an
     * exception.
     */
    @Override
    public String toString() {
        // Данные изображения не выводятся, только их длина.
        return String.format("SavedImageRequest{imageId=%s, encodedImage.length=%d}", imageId,
                encodedImage == null ? 0 : encodedImage.length());
    }
}
