/*
 * Applies an ordered list of regex and text pairs to a layout pattern string. It can either list
 * which expressions occur in the pattern or replace their matches with the paired text.
 */
package resto.utils.log4j;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.utils.Pair;

public class RestoPatternLayoutLegendBuilder {
    private final List<Pair<Pattern, String>> legendPatterns;

    /**
     * Entries alternate regex then text, so the array needs an even length, because index i + 1 is
     * read without a check.
     */
    public RestoPatternLayoutLegendBuilder(@NotNull String[] legendPatternStrings) {
        legendPatterns = new ArrayList<>(legendPatternStrings.length / 2);
        for (int i = 0; i < legendPatternStrings.length; i += 2) {
            legendPatterns.add(Pair.create(Pattern.compile(legendPatternStrings[i]), legendPatternStrings[i + 1]));
        }
    }

    @Nullable
    public String buildLegend(@Nullable String pattern) {
        // Null or empty input yields null, not an empty legend.
        if (StringUtils.isEmpty(pattern)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%s%n", pattern));

        Matcher matcher;
        for (Pair<Pattern, String> legendPattern : legendPatterns) {
            matcher = legendPattern.getFirstStrict().matcher(pattern);
            // Only the first match of each expression is listed. For example, the pair ("%T",
            // "thread") applied to "%d %T" adds the line "%T - thread" under the echoed pattern.
            if (matcher.find()) {
                sb.append(String.format("%s - %s%n", matcher.group(), legendPattern.getSecondStrict()));
            }
        }
        return sb.toString();
    }

    @NotNull
    @SuppressWarnings("unused")
    public String replace(@NotNull String pattern) {
        Matcher matcher;
        for (Pair<Pattern, String> legendPattern : legendPatterns) {
            matcher = legendPattern.getFirstStrict().matcher(pattern);
            // noinspection AssignmentToMethodParameter
            pattern = matcher.replaceAll(legendPattern.getSecondStrict());
        }
        return pattern;
    }
}
