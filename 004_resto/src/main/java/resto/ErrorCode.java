package resto;

import org.jetbrains.annotations.NotNull;

/**
 * Расширяемый enum для строкового кода ошибки.
 */
public interface ErrorCode {

    //
    // Содержит имя enum'а по умолчанию
    //
    @NotNull
    String getErrorCode();

    /**
     * Each implementation decides the group; it classifies severity independently of the code
     * string.
     */
    @NotNull
    ErrorGroup getErrorGroup();
}
