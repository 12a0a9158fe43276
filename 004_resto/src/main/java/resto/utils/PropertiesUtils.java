package resto.utils;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;

/**
 * Placeholder substitution in property values.
 */
public class PropertiesUtils {

    /**
     * A placeholder is ${name}.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    private PropertiesUtils() {
    }

    /**
     * Replaces, in every value of properties, each ${name} with the value of name in
     * substitutions. A placeholder that substitutions do not define stays as it is when
     * keepUnresolved is true, and fails otherwise.
     */
    public static void substituteProperties(@NotNull Properties properties, @NotNull Properties substitutions, boolean keepUnresolved) {
        // stringPropertyNames is a copy of the keys, including those from defaults, so setting
        // values in the loop does not disturb it. Defaults that get substituted end up in the main
        // table.
        for (String name : properties.stringPropertyNames()) {
            final String value = properties.getProperty(name);
            final Matcher matcher = PLACEHOLDER.matcher(value);
            final StringBuffer result = new StringBuffer();
            while (matcher.find()) {
                // One pass: substituted text is not scanned again, so a placeholder inside a
                // substitution stays as written.
                final String substitution = substitutions.getProperty(matcher.group(1));
                if (substitution == null && !keepUnresolved) {
                    // Properties already handled before the throw stay changed; their order is not
                    // specified.
                    throw RestoException.format("Unknown placeholder %s in property %s=%s", matcher.group(), name, value);
                }
                // quoteReplacement keeps "$" and "\" literal; otherwise appendReplacement reads
                // them as group references.
                matcher.appendReplacement(result, Matcher.quoteReplacement(substitution == null ? matcher.group() : substitution));
            }
            matcher.appendTail(result);
            properties.setProperty(name, result.toString());
        }
    }
}
