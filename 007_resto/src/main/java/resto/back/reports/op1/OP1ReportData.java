/*
 * Builds paged OP1 cost-calculation reports for one dish over a date range.
 * getCalculationCardReportsForOneDish gathers the overlapping assembly charts, the distinct
 * products in them and the price history. It then lays out each history entry as one column,
 * starting a new OP1ReportData every five columns. Each page holds a column header in
 * propertiesList and, for each product, a fixed list of five cells indexed by column, filled
 * through addItem.
 */
package resto.back.reports.op1;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.AssemblyChartTable;
import resto.back.store.Product;
import resto.chain.corporation.DepartmentEntity;
import resto.db.DataClass;
import resto.utils.DecimalUtils;

@DataClass
public class OP1ReportData {

    /**
     * Columns per page. It is also the size of every product's cell list and the cap used in
     * addProperty and addItem.
     */
    public static final int ASSEMBLY_CHARTS_MAX_COUNT = 5;

    private int firstNumber;
    private Product product;
    private List<OP1AssemblyChartProperties> propertiesList;
    private Map<Product, List<OP1AssemblyChartItemProperties>> itemsListMap;

    protected OP1ReportData() {
    }

    public OP1ReportData(Product product, List<OP1AssemblyChartProperties> propertiesList, Map<Product, List<OP1AssemblyChartItemProperties>> itemsListMap) {
        this.product = product;
        this.propertiesList = propertiesList;
        this.itemsListMap = itemsListMap;
    }

    public static OP1ReportData createNewReport(Product dish, Collection<Product> products) {
        Map<Product, List<OP1AssemblyChartItemProperties>> itemPropertiesMap = new HashMap<Product, List<OP1AssemblyChartItemProperties>>();

        for(Product product : products) {
            List<OP1AssemblyChartItemProperties> itemPropertiesList = new ArrayList<OP1AssemblyChartItemProperties>();
            for (int i = 0; i < ASSEMBLY_CHARTS_MAX_COUNT; i++) {
                // Pre-filled with five nulls so addItem can set any column by index; a product
                // with no item in a column keeps a null cell.
                itemPropertiesList.add((OP1AssemblyChartItemProperties) null);
            }
            itemPropertiesMap.put(product, itemPropertiesList);
        }

        List<OP1AssemblyChartProperties> propertiesList = new ArrayList<OP1AssemblyChartProperties>();
        return new OP1ReportData(dish, propertiesList, itemPropertiesMap);
    }

    public boolean addProperty(OP1AssemblyChartProperties property) {
        if (propertiesList.size() < ASSEMBLY_CHARTS_MAX_COUNT) {
            propertiesList.add(property);
            return true;
        }

        return false;
    }

    /**
     * Returns false for a column index of five or more. The product must be one the page was
     * created with. When the cell is already filled, the new item's norm and sum are added to the
     * old ones before it replaces the cell, so a product appearing twice in one chart yields one
     * merged cell.
     */
    public boolean addItem(int index, Product good, OP1AssemblyChartItemProperties itemProperties) {
        if (index >= ASSEMBLY_CHARTS_MAX_COUNT)
            return false;
        OP1AssemblyChartItemProperties properties = itemsListMap.get(good).get(index);
        if (properties != null) {
            itemProperties.setNorm(summValues(properties.getNorm(), itemProperties.getNorm()));
            itemProperties.setSum(summValues(properties.getSum(), itemProperties.getSum()));
        }
        itemsListMap.get(good).set(index, itemProperties);
        return true;
    }

    // Суммирует переданные в качестве аргументов BigDecimal
    private BigDecimal summValues(BigDecimal one, BigDecimal two) {
        // Null and zero both count as empty. For example, 3 and 2 give 5, null and 2 give 2, 3 and
        // null give 3, and 0 and null give null.
        BigDecimal result = one;
        if (DecimalUtils.isNullOrZero(result))
            result = two;
        else if (!DecimalUtils.isNullOrZero(two))
            result = result.add(two);
        return result;
    }

    public int getFirstNumber() {
        return firstNumber;
    }

    public void setFirstNumber(int firstNumber) {
        this.firstNumber = firstNumber;
    }

    public static List<OP1ReportData> getCalculationCardReportsForOneDish(@NotNull DepartmentEntity department, Product product, Date dateFrom, Date dateTo) {

        Collection<AssemblyChart> charts = AssemblyChartTable.getInstance().getAllByIntersection(product, dateFrom, dateTo);

        // Получаем список не сдублированных товаров, которые встречаются в калькуляционных картах, привязанных к блюду.
        Collection<Product> products = getAllProductsInAssemblyCharts(charts, department);

        // Получаем историю.
        final List<AssemblyChartHistoryItem> historyItems = AssemblyChartHistoryItem.getHistory(product, charts, department, dateFrom, dateTo);

        List<OP1ReportData> result = new ArrayList<OP1ReportData>();
        final int reportSize = ASSEMBLY_CHARTS_MAX_COUNT;
        int cnt = 0;
        OP1ReportData current = null;
        for (AssemblyChartHistoryItem assemblyHistoryItem : historyItems) {

            AssemblyChart ac = assemblyHistoryItem.getChart();

            // Example with seven history entries: cnt 0 opens page one with firstNumber 1, and cnt
            // 5 opens page two with firstNumber 6. Entries six and seven go into columns 0 and 1
            // of page two.
            if (cnt % reportSize == 0) {
                current = createNewReport(product, products);
                current.setFirstNumber(cnt + 1);
                result.add(current);
            }

            OP1AssemblyChartProperties aprops = new OP1AssemblyChartProperties();
            aprops.setNum(cnt + 1);
            aprops.setDateFrom(assemblyHistoryItem.getDate()); // Дата актуальности


            BigDecimal summ = BigDecimal.ZERO;
            for (AssemblyChartItem acItem : ac.getItemsForDepartmentOrBaseItems(department)) {
                // Items with a size specification are skipped, matching
                // getAllProductsInAssemblyCharts, so every product added here has a row on the
                // page.
                if (acItem.getProductSizeSpecification() != null) {
                    continue;
                }
                // A RuntimeException here is rethrown with a suppressed exception naming the item
                // and chart. One example is a product absent from the entry's ingredient map.
                try {
                    OP1AssemblyChartItemProperties iprops = new OP1AssemblyChartItemProperties();

                    iprops.setProduct(acItem.getProduct());
                    iprops.setNorm(acItem.getBaseAmount(DecimalUtils.DEFAULT_DECIMAL_STRATEGY));
                    iprops.setCostPrice(assemblyHistoryItem.getIngredients().get(acItem.getProduct()).getCost());

                    // Lines lacking cost or norm get no sum and add nothing to the column total.
                    if (iprops.getCostPrice() != null && iprops.getNorm() != null) {
                        iprops.setSum(DecimalUtils.DEFAULT_DECIMAL_STRATEGY.multiply(iprops.getCostPrice(), iprops.getNorm()));

                        summ = summ.add(iprops.getSum());
                    }

                    assert current != null;
                    current.addItem(cnt % reportSize, acItem.getProduct(), iprops);
                } catch (RuntimeException e) {
                    e.addSuppressed(RestoException.format("While adding assembly chart item to report: %s of %s", acItem, ac));
                    throw e;
                }

            }

            // Округление суммы.
            summ = DecimalUtils.MATH_MONEY_STRATEGY.round(summ);
            // The stored sum is the rounded total times 10 when the dish's main unit reports
            // isMainUnit, otherwise times 100. The markup below subtracts the unscaled rounded
            // total from the sale price, and it stays null when there is no sale price.
            aprops.setSum(DecimalUtils.MATH_MONEY_STRATEGY.multiply(summ, product.getMainUnit().isMainUnit() ? new BigDecimal(10) : new BigDecimal(100)));
            aprops.setSalePrice(assemblyHistoryItem.getDishCriterion().getPrice());
            aprops.setAddPriceSum(aprops.getSalePrice() != null ? aprops.getSalePrice().subtract(summ) : null);


            // Выход, кг (г)
            BigDecimal out = ac.getFullOut(department, assemblyHistoryItem.getDate());
            // Output is divided by the assembled amount, skipped when that amount is zero, and
            // then multiplied by 1000. For example, a full output of 2 over an assembled amount of
            // 4 gives 0.5 and then 500.
            if (!DecimalUtils.areEqual(ac.getAssembledAmount(), BigDecimal.ZERO)) {
                out = DecimalUtils.MATH_AMOUNT_STRATEGY.divide(out, ac.getAssembledAmount());
            }
            aprops.setProductOut(DecimalUtils.MATH_AMOUNT_STRATEGY.multiply(out, new BigDecimal(1000)));

            assert current != null;
            // The return value is not checked. Columns never exceed five per page, because a new
            // page starts at every multiple of five.
            current.addProperty(aprops);

            cnt++;
        }

        return result;
    }

    /**
     * Returns all different (no duplicating) products of the items of the given assembly charts for the given
     * department.
     * <p/>
     * Items with a product size specification are skipped.
     *
     * @param charts     assembly charts to collect products from
     * @param department department whose items are taken (or the base items)
     * @return list of unique products in assembly charts
     */
    public static List<Product> getAllProductsInAssemblyCharts(@NotNull Collection<AssemblyChart> charts, @NotNull DepartmentEntity department) {
        // Insertion order is kept, so report rows follow the order in which products first appear
        // across the charts.
        Set<Product> result = new LinkedHashSet<Product>();
        for (AssemblyChart chart : charts) {
            for (AssemblyChartItem assemblyChartItem : chart.getItemsForDepartmentOrBaseItems(department)) {
                if (assemblyChartItem.getProductSizeSpecification() == null) {
                    result.add(assemblyChartItem.getProduct());
                }
            }
        }
        return new ArrayList<Product>(result);
    }

    public Product getProduct() {
        return product;
    }
}
