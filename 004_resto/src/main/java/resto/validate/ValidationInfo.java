/*
 * Contract for collecting validation errors, each with an optional exception, and for reading
 * their state back.
 */
package resto.validate;

import org.jetbrains.annotations.Nullable;

/** Отслеживает информацию о валидации объекта */
public interface ValidationInfo {
    void error(String errorDescription, @Nullable Exception exception);

    boolean isError();

    String getErrors();

    /**
     * Forwards with a null exception.
     */
    default void error(String errorDescription) {
        error(errorDescription, null);
    }
}
