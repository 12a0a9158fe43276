/*
 * Holds an immutable set of grouping field values plus a mutable slot index assigned by
 * OlapReportData. The class keeps identity equality, so ordering and matching rely on
 * OlapReportData's comparator.
 */
package resto.back.reports.olap.engine;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OlapReportGroupKey {

    @Nullable
    private Integer index;

    @NotNull
    private Map<FieldGroupStrategy, Comparable> keyItems;

    /**
     * Only keyItems is kept. It is copied and made read-only, so later changes to the caller's map
     * do not alter the key; keyOrder is not stored.
     */
    public OlapReportGroupKey(@NotNull List<FieldGroupStrategy> keyOrder, @NotNull Map<FieldGroupStrategy, Comparable> keyItems) {
        this.keyItems = Collections.unmodifiableMap(new HashMap<>(keyItems));
        this.index = null;
    }

    public boolean containsKey(FieldGroupStrategy strategy) {
        return keyItems.containsKey(strategy);
    }

    public Comparable get(FieldGroupStrategy strategy) {
        return keyItems.get(strategy);
    }

    public Iterable<? extends Map.Entry<FieldGroupStrategy, Comparable>> entrySet() {
        return keyItems.entrySet();
    }

    @NotNull
    public Map<FieldGroupStrategy, Comparable> getKeyItems() {
        return this.keyItems;
    }

    @Nullable
    public Integer getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Clearing the index makes OlapReportData look the key up through its tree map again.
     */
    public void dropIndex() {
        this.index = null;
    }

    @Override
    public String toString() {
        return "OlapReportGroupKey{" +
                "index=" + index +
                ", keyItems=" + keyItems +
                '}';
    }
}
