package resto.utils.reflect;

import org.jetbrains.annotations.NotNull;

/**
 * Access to the characters of a string.
 */
public class UnsafeStringUtil {

    private UnsafeStringUtil() {
    }

    /**
     * The characters of the string. Since JDK 9 a String keeps its text as bytes (compact strings)
     * and its internals are closed to reflection, so this is a copy; callers must not rely on it
     * being shared with the string, but may read and change it freely.
     */
    @NotNull
    public static char[] getChars(@NotNull String input) {
        // toCharArray returns a new array on every call, of length input.length(). The empty
        // string gives an empty array.
        return input.toCharArray();
    }
}
