package resto.back.images;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;

/**
 * Сущность, ссылающаяся на сохранённые изображения.
 */
public interface WithSavedImage {

    /** Идентификаторы изображений, на которые ссылается сущность. */
    @NotNull
    Set<Guid> getImageIds();
}
