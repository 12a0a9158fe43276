/*
 * Rewrites delimited text with a new delimiter.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Разбивает строку по любому из символов-разделителей {@code sourceDelimiters} и склеивает полученные части
 * через {@code outputDelimiter}.
 *
 */
public class StringReTokenFunction implements Function<String, String> {

    /**
     * Each character here is its own delimiter, not one multi-character sequence.
     */
    private String sourceDelimiters = " ";

    private String outputDelimiter = ", ";

    @Nullable
    @Override
    public String apply(@Nullable String src) {
        // StringUtils.split splits on any delimiter character and drops empty tokens, so with the
        // defaults "a  b c" becomes "a, b, c"; null gives null, and an empty string gives an empty
        // string.
        return (src == null) ? null :
                StringUtils.join(StringUtils.split(src, sourceDelimiters), outputDelimiter);
    }

    public String getSourceDelimiters() {
        return sourceDelimiters;
    }

    public void setSourceDelimiters(final String sourceDelimiters) {
        this.sourceDelimiters = sourceDelimiters;
    }

    public String getOutputDelimiter() {
        return outputDelimiter;
    }

    public void setOutputDelimiter(final String outputDelimiter) {
        this.outputDelimiter = outputDelimiter;
    }
}
