package resto.back.store.recompute;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.AssemblyChartTable;
import resto.back.store.Product;
import resto.back.timetable.TimeTableItem;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.TypedCriteria;
import resto.utils.DecimalUtils;

/**
 * Подготовленные технологические карты продуктов во времени (в базе): карта продукта, разложенная до
 * товаров, из которых он делается, с количеством каждого на единицу продукта.
 */
public class PreparedAssemblyChartTable {

    /** Глубина раскрытия вложенных карт (карты могут ссылаться друг на друга по кругу). */
    private static final int MAX_DEPTH = 10;

    @NotNull
    public static PreparedAssemblyChartTable getInstance() {
        return RestoServiceLocator.get(PreparedAssemblyChartTable.class);
    }

    /**
     * Подготовленные карты продукта, действующие в какой-либо момент с dateFrom по dateTo (обе
     * включительно), по дате начала. Нужна открытая сессия Hibernate.
     */
    @NotNull
    public Collection<PreparedAssemblyChart> getAllByIntersection(@NotNull Product product, @NotNull Date dateFrom, @NotNull Date dateTo) {
        ComparableProperty<Date> dateFromProperty = TimeTableItem.getDateFromProperty(PreparedAssemblyChart.class);
        return TypedCriteria.forClass(PreparedAssemblyChart.class)
                .add(PreparedAssemblyChart.PRODUCT.isEqualTo(product))
                .add(dateFromProperty.lessOrEquals(dateTo))
                .add(PreparedAssemblyChart.DATE_TO.greaterThan(dateFrom))
                .addOrder(dateFromProperty, true)
                .list();
    }

    /**
     * Заменяет подготовленные карты продукта с dateFrom до dateTo одной: картой chart, вложенные
     * карты которой (действующие на dateFrom) раскрыты до товаров, или, без карты, самим продуктом.
     * Карты, выходящие за период, укорачиваются до его границ.
     */
    public void recomputePrepared(@NotNull Product product, @Nullable AssemblyChart chart, @NotNull Date dateFrom, @NotNull Date dateTo) {
        // An empty or inverted period changes nothing, so no existing row is cut and no row is
        // saved.
        if (!dateFrom.before(dateTo)) {
            return;
        }
        for (PreparedAssemblyChart existing : getAllByIntersection(product, dateFrom, dateTo)) {
            // The query also returns rows that start exactly at dateTo. They do not overlap the
            // half-open period [dateFrom, dateTo), so they are left as they are.
            if (!existing.getDateFrom().before(dateTo)) {
                continue;
            }
            // A row covering the whole period is split. For example, a row [1, 10) and a period
            // [3, 5) give a copied tail [5, 10), and the row itself is cut to [1, 3).
            if (existing.getDateFrom().before(dateFrom)) {
                if (existing.getDateTo().after(dateTo)) {
                    PreparedAssemblyChart tail = new PreparedAssemblyChart(product, dateTo, existing.getDateTo());
                    existing.getItems().forEach(item -> tail.addItem(new PreparedAssemblyChartItem(tail, item.getProduct(), item.getAmount())));
                    tail.save();
                }
                existing.setDateTo(dateFrom);
            } else if (existing.getDateTo().after(dateTo)) {
                existing.setDateFrom(dateTo);
            } else {
                // A row lying wholly inside the period is removed.
                existing.delete();
            }
        }

        // The same good reached through several nested charts is summed by merge. LinkedHashMap
        // keeps the order in which goods were first seen.
        Map<Product, BigDecimal> goods = new LinkedHashMap<>();
        if (chart == null) {
            // Without a chart the product is its own only good, with amount 1.
            goods.put(product, BigDecimal.ONE);
        } else {
            addGoods(chart, BigDecimal.ONE, dateFrom, goods, MAX_DEPTH);
        }
        PreparedAssemblyChart prepared = new PreparedAssemblyChart(product, dateFrom, dateTo);
        goods.forEach((good, amount) -> prepared.addItem(new PreparedAssemblyChartItem(prepared, good, amount)));
        prepared.save();
    }

    private static void addGoods(@NotNull AssemblyChart chart, @NotNull BigDecimal multiplier, @NotNull Date date,
                                 @NotNull Map<Product, BigDecimal> goods, int depth) {
        for (AssemblyChartItem item : chart.getItemsForDepartmentOrBaseItems(null)) {
            // The amount is per unit of the top product. For example, 0.2 of a semi-product whose
            // chart holds 0.5 of flour gives 0.1 of flour.
            BigDecimal amount = DecimalUtils.DEFAULT_DECIMAL_STRATEGY.multiply(multiplier, item.getBaseAmount(DecimalUtils.DEFAULT_DECIMAL_STRATEGY));
            // Nested charts are those in force at dateFrom only. At depth 0 no chart is looked up,
            // so the ingredient counts as a good; this ends circular references after MAX_DEPTH
            // levels.
            AssemblyChart ingredientChart = depth > 0 ? AssemblyChartTable.getInstance().getByDate(item.getProduct(), date) : null;
            if (ingredientChart != null) {
                addGoods(ingredientChart, amount, date, goods, depth - 1);
            } else {
                goods.merge(item.getProduct(), amount, BigDecimal::add);
            }
        }
    }
}
