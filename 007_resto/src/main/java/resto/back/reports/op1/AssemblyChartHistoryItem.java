/*
 * Builds a timeline for a dish's assembly chart, with one entry for each date on which a price
 * starts to apply. The collection-level getHistory clips the requested range to each chart, and
 * then to each prepared chart that overlaps it. The per-chart getHistory walks two date-ordered
 * price streams together and emits an entry each time either stream reaches a new start date. Each
 * entry holds the dish's sale price in force and the cost of every chart ingredient as of that
 * date.
 */
package resto.back.reports.op1;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.ReadableInterval;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.Product;
import resto.back.store.ProductCostAndOutput;
import resto.back.store.Store;
import resto.back.store.StoreService;
import resto.back.store.recompute.PreparedAssemblyChart;
import resto.back.store.recompute.PreparedAssemblyChartItem;
import resto.back.store.recompute.PreparedAssemblyChartTable;
import resto.back.store.recompute.PriceTableItem;
import resto.back.timetable.AbstractKeyedTimeTableItem;
import resto.back.timetable.TimeTableItem;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.PriceListItem;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.utils.DateUtils;
import resto.utils.collect.OrderingUtil;
import resto.utils.log4j.RestoLogger;

public class AssemblyChartHistoryItem  {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final Product product;
    private final AssemblyChart chart;
    private final Date date;
    private DishCriterion dishCriterion;
    private Map<Product, IngredientCriterion> ingredients = new HashMap<Product, IngredientCriterion>();

    public AssemblyChartHistoryItem(Product product, AssemblyChart chart, Date date, DishCriterion dishCriterion, Map<Product, IngredientCriterion> ingredients) {
        this.product = product;
        this.chart = chart;
        this.date = DateUtils.copyDate(date);
        this.dishCriterion = dishCriterion;
        this.ingredients = ingredients;
    }

    public static List<AssemblyChartHistoryItem> getHistory(Product product, Collection<AssemblyChart> assemblyCharts, final DepartmentEntity department, final Date dateFrom, final Date dateTo) {

        List<AssemblyChartHistoryItem> result = new ArrayList<AssemblyChartHistoryItem>();

        for (AssemblyChart chart : assemblyCharts) {

            // The requested range is clipped to the chart's validity. In OP1ReportData the charts
            // come from an intersection query, so they overlap the range. Joda's Interval would
            // throw IllegalArgumentException if the clipped end came before the start.
            ReadableInterval interval = new Interval(
                    new DateTime(Ordering.natural().max(dateFrom, chart.getDateFrom())),
                    new DateTime(Ordering.natural().min(dateTo, chart.getDateTo()))
            );

            final PreparedAssemblyChartTable table = RestoServiceLocator.get(PreparedAssemblyChartTable.class);
            final Collection<PreparedAssemblyChart> preparedCharts = table.getAllByIntersection(product, interval.getStart().toDate(), interval.getEnd().toDate());
            // Each prepared chart overlapping the clipped range gets its own history over the
            // further-clipped range. All results are appended in chart order.
            for (final PreparedAssemblyChart preparedChart : preparedCharts) {
                result.addAll(
                        getHistory(product, chart, preparedChart, department,
                                Ordering.<Date>natural().max(interval.getStart().toDate(), preparedChart.getDateFrom()),
                                Ordering.<Date>natural().min(interval.getEnd().toDate(), preparedChart.getDateTo()))
                );
            }
        }
        return result;
    }

    public static List<AssemblyChartHistoryItem> getHistory(Product product, final AssemblyChart assemblyChart, final PreparedAssemblyChart preparedChart , final DepartmentEntity department, final Date dateFrom, final Date dateTo) {

        // Costs are reported for the assembly chart's products, while the price table query below
        // uses the prepared chart's products.
        final Collection<Product> ingredients = Lists.transform(assemblyChart.getItems(), AssemblyChartItem.ITEM_PRODUCT_FUNCTION);
        final Collection<Product> preparedIngredients = Lists.transform(preparedChart.getItems() , PreparedAssemblyChartItem.ITEM_PRODUCT_FUNCTION);

        // Price used until a price list row takes effect.
        BigDecimal price = product.getDefaultSalePrice();

        final Collection<Store> stores = CorporationService.getStores(department);
        ComparableProperty<Date> dateFromProperty = TimeTableItem.getDateFromProperty(PriceTableItem.class);
        // Price table rows overlapping the range for any of the department's stores and any
        // prepared ingredient. Only their start dates are used below, as extra dates at which an
        // entry with fresh costs is made.
        List<PriceTableItem> priceTableItems = PropertyUtil.split2(stores, preparedIngredients,
                pti -> pti.getStoreProduct().getProduct(),
                (storesPart, preparedIngredientsPart) -> TypedCriteria.forClass(PriceTableItem.class)
                        .add(dateFromProperty.lessThan(dateTo))
                        .add(PriceTableItem.DATE_TO.greaterThan(dateFrom))
                        .add(PriceTableItem.PRODUCT.isIn(preparedIngredientsPart))
                        .add(PriceTableItem.STORE.isIn(storesPart))
                        .addOrder(dateFromProperty, true)
                        .list()
        );

        final List<PriceTableItem> priceTableItemsList = new ArrayList<>(priceTableItems);
        // Sorted again by start date because the rows may come from several queries over parts of
        // the stores and ingredients. The merge loop below relies on ascending order.
        priceTableItemsList.sort(Comparator.comparing(AbstractKeyedTimeTableItem::getDateFrom));
        Iterator<PriceTableItem> priceTableIterator = priceTableItemsList.iterator();

        Iterator<PriceListItem> priceListIterator = TypedCriteria.forClass(PriceListItem.class)
                .add(dateFromProperty.lessThan(dateTo))
                .add(PriceListItem.DATE_TO.greaterThan(dateFrom))
                .add(PriceListItem.PRODUCT.isEqualTo(product))
                .add(PriceListItem.DEPARTMENT.isEqualTo(department))
                .addOrder(dateFromProperty, true)
                .list()
                .iterator();

        List<AssemblyChartHistoryItem> result = Lists.newArrayList();


        PriceTableItem priceTableItem = priceTableIterator.hasNext() ? priceTableIterator.next() : null;
        PriceListItem priceListItem = priceListIterator.hasNext() ? priceListIterator.next() : null;

        // Runs while either stream has an unconsumed row, and once more when neither gave a row,
        // so at least one entry is always produced. With both streams empty, that entry is dated
        // dateFrom and carries the default sale price.
        while (priceTableItem != null || priceListItem != null || result.isEmpty()) {
            // The next date is the earliest pending start date, with nulls last, but never before
            // dateFrom. Example with dateFrom Jan 1, price table rows Dec 20 and Jan 10, and one
            // price list row Jan 5: an entry for Jan 1 consumes Dec 20 and keeps the default
            // price. An entry for Jan 5 consumes the price list row and takes its price. An entry
            // for Jan 10 consumes the last row, and the loop ends.
            Date date = OrderingUtil.<Date>naturalNullsFirst().max(
                    dateFrom,
                    OrderingUtil.<Date>naturalNullsLast().min(priceTableItem != null ? priceTableItem.getDateFrom() : null, priceListItem != null ? priceListItem.getDateFrom() : null)
            );

            // Ingredient costs are requested with the entry date plus one day.
            final Map<Product, ProductCostAndOutput> productCostAndOutputs = StoreService.getProductCostPricesByProductsAndDate(department, ingredients, new DateTime(date).plusDays(1).toDate(), true);

            // Пропускаем позиции прайса, уже вступившие в действие к этой дате
            while (priceTableItem != null && priceTableItem.getDateFrom().compareTo(date) <= 0) {
                priceTableItem = priceTableIterator.hasNext() ? priceTableIterator.next() : null;
            }
            
            // Every price list row starting on or before the date is consumed in order, so the
            // last of them sets the price. Rows sharing a start date collapse into one entry.
            while (priceListItem != null && priceListItem.getDateFrom().compareTo(date) <= 0) {
                price = priceListItem.getPrice();
                priceListItem = priceListIterator.hasNext() ? priceListIterator.next() : null;
            }

            final Map<Product, IngredientCriterion> ingredientCriterionMap = new HashMap<>();
            // The sliding average cost is preferred, with the ingredient-wise sliding cost as
            // fallback. An ingredient absent from the cost map is logged and costed at zero rather
            // than failing the report.
            for (Product ingredient : ingredients) {
                BigDecimal cost;
                final ProductCostAndOutput ingredientCostAndOutput = productCostAndOutputs.get(ingredient);
                if(ingredientCostAndOutput != null) {
                    if (ingredientCostAndOutput.getSlidingAverageCost() != null) {
                        cost = ingredientCostAndOutput.getSlidingAverageCost().toBigDecimal();
                    } else {
                        cost = ingredientCostAndOutput.getIngredientWiseSlidingCost().toBigDecimal();
                    }
                } else {
                    LOG.error.format("Missing ProductCostAndOutput for ingredient %s", ingredient);
                    cost = BigDecimal.ZERO;
                }
                ingredientCriterionMap.put(
                        ingredient,
                        new IngredientCriterion(ingredient, cost)
                );
            }

            result.add(new AssemblyChartHistoryItem(product, assemblyChart, date, new DishCriterion(product, price), ingredientCriterionMap));

        }
        return result;
    }


    public Product getProduct() {
        return product;
    }

    public AssemblyChart getChart() {
        return chart;
    }

    public Date getDate() {
        return date;
    }

    public Map<Product, IngredientCriterion> getIngredients() {
        return ingredients;
    }

    public void setIngredients(Map<Product, IngredientCriterion> ingredients) {
        this.ingredients = ingredients;
    }

    public DishCriterion getDishCriterion() {
        return dishCriterion;
    }

    public void setDishCriterion(DishCriterion dishCriterion) {
        this.dishCriterion = dishCriterion;
    }

}
