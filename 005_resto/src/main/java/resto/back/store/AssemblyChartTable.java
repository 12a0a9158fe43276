package resto.back.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;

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
        Collection<AssemblyChart> charts = getAllByIntersection(product, date, date);
        return charts.isEmpty() ? null : charts.iterator().next();
    }
}
