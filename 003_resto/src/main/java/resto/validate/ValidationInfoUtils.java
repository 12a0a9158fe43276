package resto.validate;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;

/**
 * Static helpers over ValidationInfo; the private constructor keeps it from being instantiated.
 */
public class ValidationInfoUtils {

    private ValidationInfoUtils() {
    }

    /** Бросает исключение с текстом ошибок, если проверка нашла ошибки. */
    public static void assertNoErrors(@NotNull ValidationInfo info) {
        if (info.isError()) {
            throw new DisplayableException(info.getErrors());
        }
    }
}
