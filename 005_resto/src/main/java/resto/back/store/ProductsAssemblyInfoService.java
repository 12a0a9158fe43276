package resto.back.store;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;

/**
 * What the assembly charts say about the products.
 */
public final class ProductsAssemblyInfoService {

    private ProductsAssemblyInfoService() {
    }

    /**
     * The products used as ingredients by the charts in force at the date, each with the products
     * whose charts use it.
     */
    @NotNull
    public static Map<Product, Set<Product>> getProductUsagesSummary(@NotNull Date date) {
        Map<Product, Set<Product>> result = new HashMap<>();
        // Goes through every chart, so the cost grows with all charts, not just those in force.
        for (AssemblyChart chart : RestoServiceLocator.get(EntityManager.class).getAll(AssemblyChart.class)) {
            // In force: starts on or before the date and ends after it, so a chart whose end
            // equals the date is left out.
            if (chart.getDateFrom().after(date) || !chart.getDateTo().after(date)) {
                continue;
            }
            for (AssemblyChartItem item : chart.getItems()) {
                // A set per ingredient, so a product used several times by charts of one product
                // appears once.
                result.computeIfAbsent(item.getProduct(), p -> new HashSet<>()).add(chart.getProduct());
            }
        }
        return result;
    }
}
