/*
 * Renders a request's named arguments as one brace-wrapped, comma-separated "key=value" text,
 * following the map's iteration order. formatArguments hands each value to formatValue, which
 * shortens strings and turns a failing toString into a placeholder so that formatting never throws
 * a RuntimeException. Failures are debug-logged unless RepeatExceptionHolder reports them as a
 * repeat.
 */
package resto.rpc;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.WithMessageOnly;
import resto.utils.exceptions.RepeatExceptionHolder;
import resto.utils.log4j.RestoLogger;

public class ArgumentsFormatUtil {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    public static String formatArguments(final @NotNull String requestName, final @NotNull Map<String, Object> arguments) {
        return String.format("{%s}", arguments.entrySet().stream()
                .map(entry -> String.format("%s=%s", entry.getKey(), formatValue(requestName, entry.getKey(), entry.getValue())))
                .collect(Collectors.joining(", ")));
    }

    @NotNull
    private static String formatValue(final @NotNull String requestName,
                                      final @NotNull String argName,
                                      final @Nullable Object argValue) {
        try {
            if (argValue instanceof String) {
                String argString = (String) argValue;
                // Strings longer than 10240 characters for the four image requests are cut to 40
                // characters. For example, a 20000-character value for
                // ImageService.saveOrUpdateImage becomes 37 characters plus "...".
                if (argString.length() > 10 * 1024 && (
                        "ImageService.saveOrUpdateImage".equals(requestName) ||
                        "RestoSetupService.setRestoImage".equals(requestName) ||
                        "TablesEditorService.setSectionImage".equals(requestName) ||
                        "TablesEditorService.setSectionObjectImage".equals(requestName))) {
                    return StringUtils.abbreviate(argString, 40);
                } else {
                    // Every other string is capped at 5120 characters, so a 12000-character string
                    // becomes 5117 characters plus "...".
                    return StringUtils.abbreviate(argString, 5 * 1024);
                }
            } else {
                // A null value becomes "null". Any other value's toString runs here, and that is
                // where the caught exception can come from.
                return String.valueOf(argValue);
            }
        } catch (RuntimeException e) {
            String firstLine = WithMessageOnly.getFirstLineFrom(e);
            String requestAndArgName = String.format("%s.%s.toString()", requestName, argName);
            // The key joins the request name and the argument name, so repeats are tracked
            // separately for each argument of each request.
            if (!RepeatExceptionHolder.INSTANCE.isOccurredAgain(requestAndArgName, e)) {
                LOG.debug.format(e, "exception in %s.toString() (showing once a day for method '%s'): %s: %s",
                        argName, requestName, e.getClass().getName(), firstLine);
            }
            return String.format("{<exception in %s.toString(): %s: %s>}", argName, e.getClass().getName(), firstLine);
        }
    }

}
