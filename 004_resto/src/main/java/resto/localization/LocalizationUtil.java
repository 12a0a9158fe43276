package resto.localization;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.localization.enums.LocalizableDescription;
import resto.localization.enums.LocalizableEnum;
import resto.localization.enums.LocalizableName;
import resto.localization.enums.LocalizableShortName;

/**
 * Texts of localized messages and of localizable enum constants.
 * <p>
 * The message texts are not part of this source tree, so the text of a key is the key itself; the
 * args, if any, follow it in brackets so that nothing they tell is lost.
 */
public final class LocalizationUtil {

    /**
     * The localizable fields of enum constants: for each interface an enum may implement, the name
     * of the field whose text it has ({@link #getEnumResourceId} puts it in upper case, so the name
     * of {@code WeekDays.MONDAY} is {@code WEEKDAYS_NAME_MONDAY} and its short name
     * {@code WEEKDAYS_SHORTNAME_MONDAY}).
     */
    public static final Map<Class<? extends LocalizableEnum>, String> LOCALIZABLE_ENUM_FIELD_NAMES;

    static {
        // Insertion order keeps name, shortName and description in this order for iteration. The
        // map cannot be changed.
        Map<Class<? extends LocalizableEnum>, String> fieldNames = new LinkedHashMap<>();
        fieldNames.put(LocalizableName.class, "name");
        fieldNames.put(LocalizableShortName.class, "shortName");
        fieldNames.put(LocalizableDescription.class, "description");
        LOCALIZABLE_ENUM_FIELD_NAMES = Collections.unmodifiableMap(fieldNames);
    }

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
        // A null args array and an empty one both give the key alone. getMessage("KEY", 1, "a")
        // gives "KEY [1, a]".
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
        // Locale.ROOT keeps the key independent of the server locale; under Turkish, "i" would
        // upper-case to a dotted capital. The constant name is used as it is.
        return value.getDeclaringClass().getSimpleName().toUpperCase(Locale.ROOT)
                + '_' + fieldName.toUpperCase(Locale.ROOT)
                + '_' + value.name();
    }

    /**
     * The resource key of the name of an enum constant.
     */
    @NotNull
    public static String getEnumNameResId(@NotNull Enum<?> value) {
        // This is the same key as getEnumResourceId(value, "name"), since the field name is
        // upper-cased anyway.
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
