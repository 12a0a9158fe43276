package resto.localization;

import java.util.Arrays;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Texts of localized messages and of localizable enum constants.
 * <p>
 * The message texts are not part of this source tree, so the text of a key is the key itself; the
 * args, if any, follow it in brackets so that nothing they tell is lost.
 */
public final class LocalizationUtil {

    private LocalizationUtil() {
    }

    /**
     * The text of the message with the args put in. Without args the text is returned as it is.
     */
    @NotNull
    public static String getMessage(@NotNull LocalizedMessages resId, @Nullable Object... args) {
        return getMessage(resId.getResId(), args);
    }

    /**
     * The text of the message with the given resource key, with the args put in. Without args the
     * text is returned as it is.
     */
    @NotNull
    public static String getMessage(@NotNull String resId, @Nullable Object... args) {
        return (args == null || args.length == 0)
                ? resId
                : resId + " " + Arrays.toString(args);
    }

    /**
     * The resource key of a localizable field of an enum constant: the enum's simple name and the
     * field name in upper case, then the constant name, for example {@code DATABASEERRORCODE_NAME_DB_ERROR}
     * for the name of {@code DatabaseErrorCode.DB_ERROR}.
     */
    @NotNull
    public static String getEnumResourceId(@NotNull Enum<?> value, @NotNull String fieldName) {
        return value.getDeclaringClass().getSimpleName().toUpperCase(Locale.ROOT)
                + '_' + fieldName.toUpperCase(Locale.ROOT)
                + '_' + value.name();
    }

    /**
     * The resource key of the name of an enum constant.
     */
    @NotNull
    public static String getEnumNameResId(@NotNull Enum<?> value) {
        return getEnumResourceId(value, "NAME");
    }

    /**
     * The text of a localizable field of an enum constant.
     */
    @NotNull
    public static String getEnumResource(@NotNull Enum<?> value, @NotNull String fieldName) {
        return getMessage(getEnumResourceId(value, fieldName));
    }

    /**
     * The localized name of an enum constant.
     */
    @NotNull
    public static String getEnumName(@NotNull Enum<?> value) {
        return getMessage(getEnumNameResId(value));
    }

    /**
     * The localized description of an enum constant.
     */
    @NotNull
    public static String getEnumDescription(@NotNull Enum<?> value) {
        return getEnumResource(value, "DESCRIPTION");
    }
}
