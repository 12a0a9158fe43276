package resto.back.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.utils.DateUtils;

/**
 * Assembly charts of the products in time: for each product its charts follow each other, each in
 * force from its dateFrom (inclusive) to its dateTo (exclusive).
 */
public class AssemblyChartTable {

    @NotNull
    public static AssemblyChartTable getInstance() {
        return RestoServiceLocator.get(AssemblyChartTable.class);
    }

    /**
     * Charts of the product in force at some moment from dateFrom to dateTo (both inclusive), by
     * start.
     */
    @NotNull
    public Collection<AssemblyChart> getAllByIntersection(@NotNull Product product, @NotNull Date dateFrom, @NotNull Date dateTo) {
        List<AssemblyChart> result = new ArrayList<>();
        for (AssemblyChart chart : RestoServiceLocator.get(EntityManager.class).getAll(AssemblyChart.class)) {
            // A chart overlaps when it starts no later than dateTo and ends after dateFrom. Its
            // own dateTo is exclusive, so a chart that ends exactly at dateFrom is left out.
            if (chart.getProduct().equals(product)
                    && chart.getDateFrom().compareTo(dateTo) <= 0 && chart.getDateTo().compareTo(dateFrom) > 0) {
                result.add(chart);
            }
        }
        result.sort(Comparator.comparing(AssemblyChart::getDateFrom));
        return result;
    }

    /** The chart of the product in force at the date, or null. */
    @Nullable
    public AssemblyChart getByDate(@NotNull Product product, @NotNull Date date) {
        // With equal bounds this returns the chart in force at the date. If several overlap, the
        // one with the earliest start is returned.
        Collection<AssemblyChart> charts = getAllByIntersection(product, date, date);
        return charts.isEmpty() ? null : charts.iterator().next();
    }

    /** All the charts of the product, by start. */
    @NotNull
    public List<AssemblyChart> getAll(@NotNull Product product) {
        List<AssemblyChart> result = new ArrayList<>();
        for (AssemblyChart chart : RestoServiceLocator.get(EntityManager.class).getAll(AssemblyChart.class)) {
            // Charts are matched by product id here, not by equals.
            if (chart.getProduct().getId().equals(product.getId())) {
                result.add(chart);
            }
        }
        result.sort(Comparator.comparing(AssemblyChart::getDateFrom));
        return result;
    }

    /** The products that have charts. */
    @NotNull
    public Set<Product> getAllKeys() {
        // Each product is kept once, in the order the charts come from EntityManager.
        Set<Product> result = new LinkedHashSet<>();
        for (AssemblyChart chart : RestoServiceLocator.get(EntityManager.class).getAll(AssemblyChart.class)) {
            result.add(chart.getProduct());
        }
        return result;
    }

    /**
     * Puts the chart in the time table of its product and saves it: the chart in force before it
     * ends at its start, and it ends at the start of the next one (or never). With validate, a
     * chart that uses its own product as an ingredient is refused.
     */
    public void insertItem(@NotNull AssemblyChart chart, boolean validate) {
        if (validate) {
            for (AssemblyChartItem item : chart.getItems()) {
                if (item.getProduct().getId().equals(chart.getProduct().getId())) {
                    throw new IllegalArgumentException(String.format("Assembly chart of %s uses the product itself", chart.getProduct()));
                }
            }
        }
        AssemblyChart previous = null;
        AssemblyChart next = null;
        for (AssemblyChart other : getAll(chart.getProduct())) {
            // Skips the chart itself, whether it is the same object or a stored copy with the same
            // id.
            if (other == chart || other.getId().equals(chart.getId())) {
                continue;
            }
            // The charts are sorted by start, so the last one starting earlier is the previous one
            // and the first one starting at or after this chart is the next. A chart with the same
            // start counts as next and would end this one at its own start; insertOrUpdateItem
            // deletes such charts first.
            if (other.getDateFrom().before(chart.getDateFrom())) {
                previous = other;
            } else if (next == null) {
                next = other;
            }
        }
        // The previous chart is cut only if it runs past the new start. A gap before the new chart
        // is kept.
        if (previous != null && previous.getDateTo().after(chart.getDateFrom())) {
            previous.setDateTo(chart.getDateFrom());
        }
        // Ends at the next chart's start, or at MAX_DATE when no chart follows.
        chart.setDateTo(next != null ? next.getDateFrom() : DateUtils.MAX_DATE);
        chart.mergeSaveOrUpdate();
    }

    /**
     * Puts the chart in the time table in place of the chart of its product with the same start
     * (see {@link #insertItem}).
     */
    public void insertOrUpdateItem(@NotNull AssemblyChart chart, boolean validate) {
        for (AssemblyChart other : getAll(chart.getProduct())) {
            if (!other.getId().equals(chart.getId()) && other.getDateFrom().equals(chart.getDateFrom())) {
                // joinNeighbours is false because the chart being inserted takes over this period,
                // so the previous chart must not be stretched over it.
                deleteItem(other.getId(), false);
            }
        }
        insertItem(chart, validate);
    }

    /**
     * Deletes the chart. With joinNeighbours the chart in force before it stays in force for the
     * period of the deleted one.
     */
    public void deleteItem(@NotNull Guid id, boolean joinNeighbours) {
        AssemblyChart chart = RestoServiceLocator.get(EntityManager.class).get(AssemblyChart.class, id);
        // An unknown id has nothing to delete.
        if (chart == null) {
            return;
        }
        AssemblyChart previous = null;
        for (AssemblyChart other : getAll(chart.getProduct())) {
            if (other.getDateFrom().before(chart.getDateFrom())) {
                previous = other;
            }
        }
        // dateTo is read before the delete so it can be handed to the previous chart.
        Date dateTo = chart.getDateTo();
        chart.delete();
        if (joinNeighbours && previous != null) {
            previous.setDateTo(dateTo);
        }
    }

    /**
     * Replaces the charts of the product from the date by the given ones: the charts that start at
     * or after the date are deleted, the one in force at the date ends there, and the given charts
     * are put in the time table.
     */
    public void replaceItems(@NotNull Product product, @NotNull Date dateFrom, @NotNull Collection<AssemblyChart> charts) {
        for (AssemblyChart chart : getAll(product)) {
            // Example: with dateFrom at day 10, a chart starting on day 10 or later is deleted,
            // and one running from day 1 to MAX_DATE now ends at day 10.
            if (!chart.getDateFrom().before(dateFrom)) {
                chart.delete();
            } else if (chart.getDateTo().after(dateFrom)) {
                chart.setDateTo(dateFrom);
            }
        }
        List<AssemblyChart> sorted = new ArrayList<>(charts);
        // Sorted by start so that each insert finds its previous chart already in place.
        // Validation is off.
        sorted.sort(Comparator.comparing(AssemblyChart::getDateFrom));
        for (AssemblyChart chart : sorted) {
            insertItem(chart, false);
        }
    }
}
