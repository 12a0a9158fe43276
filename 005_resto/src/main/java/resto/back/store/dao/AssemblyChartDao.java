/*
 * Finds assembly charts that use a product as an ingredient. It scans every chart the entity
 * manager holds, so the work grows with the number of charts.
 */
package resto.back.store.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.Product;
import resto.db.EntityManager;
import resto.index.IntervalCriteria;

/**
 * Поиск технологических карт.
 */
public class AssemblyChartDao {

    @NotNull
    private final EntityManager entityManager;

    public AssemblyChartDao(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Неудалённые карты, действующие в какой-то момент интервала, в которые продукт входит
     * ингредиентом.
     */
    @NotNull
    public Collection<AssemblyChart> searchByContainedProduct(@NotNull IntervalCriteria<Date> dates, @NotNull Product product) {
        List<AssemblyChart> result = new ArrayList<>();
        for (AssemblyChart chart : entityManager.getAll(AssemblyChart.class)) {
            // Deleted charts and charts whose period, taken with dateFrom included, does not meet
            // the criteria are skipped before their items are read.
            if (chart.isDeleted() || !IntervalCriteria.intersects(dates, IntervalCriteria.betweenIncludingLower(chart.getDateFrom(), chart.getDateTo()))) {
                continue;
            }
            for (AssemblyChartItem item : chart.getItems()) {
                if (item.getProduct().equals(product)) {
                    result.add(chart);
                    // Stopping at the first match adds each chart once, even when the product is
                    // in several of its items.
                    break;
                }
            }
        }
        return result;
    }
}
