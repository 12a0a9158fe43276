/*
 * Five named modes with a case-insensitive lookup by name that returns null for unknown text.
 */
package resto.db.hibernate;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum OptionRecompileMode {
    TRUE, FALSE, EXPLICIT, GUESSED, WHERE_FIELDS;

    /**
     * Keyed by constant name, all upper case, so lookup upper-cases its input with Locale.ROOT to
     * avoid locale-specific case rules.
     */
    @NotNull
    private static Map<String, OptionRecompileMode> valuesMap =
        Arrays.stream(OptionRecompileMode.values()).collect(Collectors.toMap(OptionRecompileMode::name, v -> v));

    @Nullable
    public static OptionRecompileMode tryValueOfIgnoreCase(@NotNull String value) {
        return valuesMap.get(value.toUpperCase(Locale.ROOT));
    }
}
