/*
 * Lets an object report its own problems by adding errors to a ValidationInfo.
 */
package resto.validate;

import org.jetbrains.annotations.NotNull;

/** Поддерживает операции валидации */
public interface Validatable {

    void validate(@NotNull ValidationInfo info);
}
