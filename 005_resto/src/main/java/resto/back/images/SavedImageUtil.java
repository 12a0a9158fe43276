/*
 * Collects the image identifiers an entity refers to, and rejects image data above a fixed limit
 * of 5 × 1024 × 1024 = 5,242,880 bytes.
 */
package resto.back.images;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.db.Guid;
import resto.localization.generated.RestoServerErrors;

public class SavedImageUtil {

    /** Наибольший размер сохраняемого изображения, байт. */
    public static final int MAX_IMAGE_SIZE = 5 * 1024 * 1024;

    private SavedImageUtil() {
    }

    /** Идентификаторы изображений по ссылкам; пустые ссылки пропускаются. */
    @NotNull
    public static Set<Guid> makeImageIdSet(@Nullable SavedImageInfo... images) {
        Set<Guid> result = new HashSet<>();
        // A null array, for example from passing a null SavedImageInfo[] as the varargs, yields an
        // empty set.
        if (images != null) {
            for (SavedImageInfo image : images) {
                if (image != null) {
                    // The set merges repeated identifiers: two references to one image give one
                    // entry.
                    result.add(image.getImageId());
                }
            }
        }
        return result;
    }

    /** Ошибка, если изображение больше допустимого размера. */
    public static void checkSize(@NotNull byte[] imageData) {
        if (imageData.length > MAX_IMAGE_SIZE) {
            // Exactly 5,242,880 bytes passes, and one more byte raises a displayable error
            // carrying the actual and allowed sizes.
            throw DisplayableException.error(RestoServerErrors.Image_max_size_exceeded, imageData.length, MAX_IMAGE_SIZE);
        }
    }
}
