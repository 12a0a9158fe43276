package resto.back.store;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.utils.DateUtils;

/**
 * Assembly charts of products.
 */
public class ProductsAssemblyChartService {

    /**
     * Charts of each product in force at the date or later, by start; products without such charts
     * are left out.
     */
    @NotNull
    public static Map<Product, Collection<AssemblyChart>> getAllAssemblyChartsForProducts(@NotNull Date date,
                                                                                        @NotNull List<Product> products) {
        AssemblyChartTable table = AssemblyChartTable.getInstance();
        // LinkedHashMap keeps the order of the given products.
        Map<Product, Collection<AssemblyChart>> result = new LinkedHashMap<>();
        for (Product product : products) {
            // Intersecting from the date to MAX_DATE finds the chart in force at the date as well
            // as those starting later.
            Collection<AssemblyChart> charts = table.getAllByIntersection(product, date, DateUtils.MAX_DATE);
            // Products without such charts get no key, not an empty collection.
            if (!charts.isEmpty()) {
                result.put(product, charts);
            }
        }
        return result;
    }

    /**
     * All the charts of the product, by start, each with what is wrong with it.
     */
    @NotNull
    public static Map<AssemblyChart, AssemblyChartVersionWarning> getAllAssemblyChartsForProduct(@NotNull Product product) {
        Map<AssemblyChart, AssemblyChartVersionWarning> result = new LinkedHashMap<>();
        // The full date range returns every chart of the product.
        for (AssemblyChart chart : AssemblyChartTable.getInstance().getAllByIntersection(product, DateUtils.MIN_DATE, DateUtils.MAX_DATE)) {
            // EMPTY only for a chart with no items; all others get NONE.
            result.put(chart, chart.getItems().isEmpty() ? AssemblyChartVersionWarning.EMPTY : AssemblyChartVersionWarning.NONE);
        }
        return result;
    }

    /**
     * Saves a chart of a product, a new one or a changed copy of a saved one.
     *
     * @param closePreviousChart        end the chart in force before the saved one at the start of it
     * @param recalculateNutritionValue recalculate the nutrition value of the product (when it is
     *                                  calculated from its charts) and of the products made of it
     */
    public static void saveAssemblyChart(@NotNull AssemblyChart chart, boolean closePreviousChart, boolean recalculateNutritionValue) {
        if (closePreviousChart) {
            // Finds only charts in force at the new chart's start. Each one that began earlier is
            // ended there: an old chart from day 1 and a new one from day 10 leave the old one
            // ending on day 10.
            for (AssemblyChart previous : AssemblyChartTable.getInstance().getAllByIntersection(chart.getProduct(), chart.getDateFrom(), chart.getDateFrom())) {
                // Skips the chart itself when a saved one is being changed, and charts starting on
                // the same day or later, which are left untouched.
                if (!previous.getId().equals(chart.getId()) && previous.getDateFrom().before(chart.getDateFrom())) {
                    previous.setDateTo(chart.getDateFrom());
                }
            }
        }
        // Earlier charts are ended before this save, so both changes come from one call.
        chart.mergeSaveOrUpdate();
        if (recalculateNutritionValue) {
            // Recalculated after the save so the new chart is the one used. RECALC_USAGES also
            // covers the products made of this one.
            ProductsService.updateNutritionValueRecursiveIfNeeded(chart.getProduct(), null, null, NutritionValueRecalcStrategy.RECALC_USAGES);
        }
    }
}
