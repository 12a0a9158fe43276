package resto.frontDelivery.checkers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;

/**
 * Helpers of the checks of orders, which gather their problems in two texts, for the log and for
 * the user.
 */
public class CheckerUtils {

    private CheckerUtils() {
    }

    /** Adds the text as a line of the message: on a new line when the message has some already. */
    public static void appendLine(@NotNull StringBuilder message, @NotNull String text) {
        // The first line goes in without a leading newline. For example, "a" then "b" gives
        // "a\nb".
        if (message.length() > 0) {
            message.append('\n');
        }
        message.append(text);
    }

    /** Adds a problem to both messages when the value of the field is longer than the limit. */
    public static void checkStringLength(@NotNull StringBuilder userMessage, @NotNull StringBuilder systemMessage,
                                         @NotNull String fieldName, @Nullable String value, int maxLength) {
        // A null value passes. The length is counted in chars, so a value of exactly maxLength
        // passes.
        if (value != null && value.length() > maxLength) {
            // The log text carries the whole value. The user text gives only the field and the
            // limit.
            appendLine(systemMessage, String.format("Field %s is %d characters long, more than %d: %s",
                    fieldName, value.length(), maxLength, value));
            appendLine(userMessage, LocalizationUtil.getMessage(RestoServerErrors.LengthOfFieldExceedsMaximumSize, fieldName, maxLength));
        }
    }
}
