/*
 * Renders an indicator through an XSLT stylesheet held as a string, adding two formatted values
 * from the report's summary, plus labels for them, to the base parameters. The key function turns
 * the render date into a key sequence. Its first key selects the current value and its second key
 * the previous value. Each is looked up in the summary under the report's single grouping field
 * and read from its single aggregation field.
 */
package resto.back.reports.mobile.render;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.io.StringReader;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.mobile.Indicator;
import resto.back.reports.mobile.criteria.PeriodicKeyFunction;
import resto.back.reports.olap.engine.Report;

public class CurrentAndPreviousValueRenderer extends XsltRenderer {

    private final String xsltTransformation;
    /**
     * Called once per render with the date. The iterator it returns must yield at least two keys,
     * because next() is called twice and a shorter iterator throws NoSuchElementException.
     */
    private final PeriodicKeyFunction keyFunction;
    @NotNull
    private String currentValueName = "";
    @NotNull
    private String previousValueName = "";

    /**
     * Shown when a value is missing from the summary. If this is set to null, format throws
     * IllegalStateException for any missing value.
     */
    private Object defValue = "---";

    public CurrentAndPreviousValueRenderer(String xsltTransformation, PeriodicKeyFunction keyFunction) {
        this.xsltTransformation = xsltTransformation;
        this.keyFunction = keyFunction;
    }

    @Override
    protected Map<String, Object> extractParameters(Indicator indicator, Date date, Report data) {
        Map<String, Object> params = super.extractParameters(indicator, date, data);

        params.put("currentValueName", currentValueName);
        params.put("previousValueName", previousValueName);


        // getOnlyElement throws unless the report has exactly one aggregation field and exactly
        // one grouping row field, so only reports of that shape can be rendered here.
        String dataField = Iterables.getOnlyElement(data.getAggregationFields());
        String keyField = Iterables.getOnlyElement(data.getGroupingRowFields());
        Iterator<String> keyIterator = keyFunction.apply(date);

        // Order matters: both calls share keyIterator, so the first call consumes the
        // current-period key and the second consumes the previous-period key.
        params.put("currentValue", formatNextValue(data, keyField, keyIterator, dataField));
        params.put("previousValue", formatNextValue(data, keyField, keyIterator, dataField));

        return params;
    }

    @Nullable
    private Object formatNextValue(Report data, String keyField, Iterator<String> keyIterator, String dataField) {
        // The summary is keyed by a one-entry map from grouping field to key value, for example
        // {period=k} when keyField is period. A key with no summary row, or a row without
        // dataField, falls back to the default value.
        Map<String, Object> summaryKey = ImmutableMap.of(keyField, keyIterator.next());
        Map<String, Object> summaryData = data.getSummary().get(summaryKey);
        return format(summaryData != null ? summaryData.get(dataField) : null);
    }

    @NotNull
    private Object format(@Nullable Object value) {
        // Numbers are truncated to int and printed with grouping separators in the default locale.
        // For example, 1234.7 becomes 1234 and then, under an English locale, "1,234". Non-numbers
        // pass through unchanged.
        if(value instanceof Number) {
            value = ((Number) value).intValue();
            NumberFormat numberFormat = NumberFormat.getIntegerInstance();
            numberFormat.setGroupingUsed(true);
            value =  numberFormat.format(value);
        }
        Object result = value != null ? value : defValue;
        if (result == null)
            throw new IllegalStateException(
                    String.format("@NotNull method %s.%s must not return null", "resto/back/reports/mobile/render/CurrentAndPreviousValueRenderer", "format"));
        return result;
    }

    @Override
    protected Source getTrasformation() {
        return new StreamSource(new StringReader(xsltTransformation));
    }

    @NotNull
    public String getCurrentValueName() {
        String currentValueName1 = currentValueName;
        if (currentValueName1 == null) {
            throw new IllegalStateException(
                    String.format("@NotNull method %s.%s must not return null", "resto/back/reports/mobile/render/CurrentAndPreviousValueRenderer",
                            "getCurrentValueName"));
        }
        return currentValueName1;
    }

    public void setCurrentValueName(@NotNull String currentValueName) {
        if (currentValueName == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "currentValueName",
                            "resto/back/reports/mobile/render/CurrentAndPreviousValueRenderer", "setCurrentValueName"));
        }
        this.currentValueName = currentValueName;
    }

    @NotNull
    public String getPreviousValueName() {
        String previousValueName1 = previousValueName;
        if (previousValueName1 == null) {
            throw new IllegalStateException(
                    String.format("@NotNull method %s.%s must not return null", "resto/back/reports/mobile/render/CurrentAndPreviousValueRenderer",
                            "getPreviousValueName"));
        }
        return previousValueName1;
    }

    public void setPreviousValueName(@NotNull String previousValueName) {
        if (previousValueName == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "previousValueName",
                            "resto/back/reports/mobile/render/CurrentAndPreviousValueRenderer", "setPreviousValueName"));
        }
        this.previousValueName = previousValueName;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }
}
