package resto.utils;

import com.google.common.base.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Escaping of strings for use inside other syntaxes.
 */
public class Escape {

    private static final String REGEXP_SPECIAL_CHARS = "\\^$.|?*+()[]{}";

    /**
     * Escapes a string so that it matches itself literally inside a regular expression.
     */
    public static final Function<String, String> FUNCTION_ESCAPE_REGEXP = Escape::regexp;

    private Escape() {
    }

    /**
     * Puts a backslash before every regular expression metacharacter, so "a.b" becomes "a\.b".
     * Unlike Pattern.quote, the result can be joined with other pattern parts and used inside
     * lookbehinds.
     */
    @NotNull
    public static String regexp(@NotNull String value) {
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (REGEXP_SPECIAL_CHARS.indexOf(ch) >= 0) {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }
}
