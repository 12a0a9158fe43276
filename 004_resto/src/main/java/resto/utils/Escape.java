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

    /**
     * Escapes a string for a JavaScript string literal in single or double quotes: backslash,
     * both quotes and the control characters get a backslash escape (\\n, \\t, \\u0001...),
     * all other characters stay as they are. These escapes mean the same in C# and Java literals.
     */
    @NotNull
    public static String js(@NotNull String value) {
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (ch < ' ') {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.toString();
    }
}
