/*
 * Wraps a list of strings copied at construction. getValue exposes the internal list itself, so
 * changes made through it show in toString.
 */
package resto.back.reports.olap.custom;

import java.util.ArrayList;
import java.util.List;

public class StringListWrapper {

    private final List<String> r = new ArrayList<>();

    public StringListWrapper() {
    }

    public StringListWrapper(List<String> r) {
        this.r.addAll(r);
    }

    public List<String> getValue() {
        return r;
    }

    @Override
    public String toString() {
        return this.r.toString();
    }
}
