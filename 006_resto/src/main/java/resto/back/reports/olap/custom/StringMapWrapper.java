/*
 * Wraps a string map copied at construction into a LinkedHashMap, keeping the source's iteration
 * order. format and toString give the same text.
 */
package resto.back.reports.olap.custom;

import java.util.LinkedHashMap;
import java.util.Map;

public class StringMapWrapper {

    private final Map<String, String> r = new LinkedHashMap<>();

    public StringMapWrapper() {
    }

    public StringMapWrapper(Map<String, String> r) {
        this.r.putAll(r);
    }

    public String format() {
        return r.toString();
    }

    @Override
    public String toString() {
        return this.r.toString();
    }
}
