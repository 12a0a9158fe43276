package resto.utils;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small general helpers: null guards, null-safe boolean operations and hashing.
 */
public class Util {

    /**
     * Not meant to be instantiated: every member is static.
     */
    private Util() {
    }

    /**
     * Returns the value, or the default when the value is null.
     */
    @Contract("!null, _ -> !null; _, !null -> !null")
    /** The string, or an empty string for null. */
    @NotNull
    public static String guardNull(@Nullable String value) {
        return value != null ? value : "";
    }

    /**
     * The default is returned exactly as passed, so a null default gives null for a null value.
     */
    public static <T> T guardNull(@Nullable T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Returns the value; a null value throws NullPointerException with the given message.
     */
    @NotNull
    public static <T> T requireNonNull(@Nullable T value, @NotNull String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * Null counts as false.
     */
    public static boolean nullSafeAnd(@Nullable Boolean value1, @Nullable Boolean value2) {
        // Boolean.TRUE.equals avoids unboxing a null Boolean, which would throw
        // NullPointerException.
        return Boolean.TRUE.equals(value1) && Boolean.TRUE.equals(value2);
    }

    /**
     * Null counts as false.
     */
    public static boolean nullSafeOr(@Nullable Boolean value1, @Nullable Boolean value2) {
        return Boolean.TRUE.equals(value1) || Boolean.TRUE.equals(value2);
    }

    /**
     * Null counts as false.
     */
    public static boolean nullSafeXOr(@Nullable Boolean value1, @Nullable Boolean value2) {
        // True only when exactly one argument is TRUE, so (null, false) gives false.
        return Boolean.TRUE.equals(value1) ^ Boolean.TRUE.equals(value2);
    }

    /**
     * MD5 of the UTF-8 bytes of the string, as 32 lower-case hex digits.
     */
    @NotNull
    public static String md5(@NotNull String value) {
        return DigestUtils.md5Hex(value);
    }

    /**
     * The first maxLength characters of the string, or the string itself when it is not longer;
     * null stays null.
     */
    @Nullable
    public static String truncateString(@Nullable String value, int maxLength) {
        // A negative maxLength makes substring throw StringIndexOutOfBoundsException for any
        // non-null value.
        return value == null || value.length() <= maxLength ? value : value.substring(0, maxLength);
    }
}
