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
        Map<Product, Collection<AssemblyChart>> result = new LinkedHashMap<>();
        for (Product product : products) {
            Collection<AssemblyChart> charts = table.getAllByIntersection(product, date, DateUtils.MAX_DATE);
            if (!charts.isEmpty()) {
                result.put(product, charts);
            }
        }
        return result;
    }
}
