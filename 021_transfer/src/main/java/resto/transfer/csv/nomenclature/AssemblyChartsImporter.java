/*
 * Imports assembly charts for products from CSV rows, keying each row by the product found through
 * its number and by a start date taken from the row or from a default. importData wraps the base
 * import in a store update session, writes every resulting chart to the assembly chart table and
 * then recomputes unit weights for products whose charts end after the current moment. New charts
 * are created only for dates after the client period start, and they take their write-off strategy
 * from the chart in force at that date. The importer passes itself as the assistant to the chart
 * format fields.
 */
package resto.transfer.csv.nomenclature;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;
import org.springframework.util.StringUtils;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.AssemblyChartTable;
import resto.back.store.Product;
import resto.back.store.ProductTreeEntity;
import resto.back.store.ProductWriteoffStrategy;
import resto.back.store.recompute.ProductSizeAssemblyStrategy;
import resto.back.store.recompute.StoreSessionAccessor;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.transfer.csv.AbstractImporter;
import resto.transfer.csv.DataSource;
import resto.transfer.csv.Field;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.Pair;

public class AssemblyChartsImporter extends AbstractImporter<AssemblyChart, Pair<Product, Date>, AssemblyChartsImporter> {

    @NotNull
    private final NomenclatureImporter nomenclatureHelper;
    @NotNull
    private final StoreSessionAccessor storeSessionAccessor;
    @NotNull
    private final AssemblyChartTable assemblyChartTable;
    @NotNull
    private Date defaultDate = new LocalDate().toDateTimeAtStartOfDay().toDate();

    /**
     * Fetches the entity manager, store session accessor and chart table from RestoServiceLocator,
     * so those services must be registered before this constructor runs.
     */
    public AssemblyChartsImporter() {
        this(RestoServiceLocator.get(EntityManager.class),
                RestoServiceLocator.get(StoreSessionAccessor.class),
                RestoServiceLocator.get(AssemblyChartTable.class));
    }

    public AssemblyChartsImporter(@NotNull EntityManager entityManager,
                                  @NotNull StoreSessionAccessor storeSessionAccessor,
                                  @NotNull AssemblyChartTable assemblyChartTable) {
        // Registers every AssemblyChartFormat constant as an importable column and supplies a
        // localized title and description.
        super(AssemblyChart.class,
                Arrays.asList(AssemblyChartFormat.values()),
                null,
                LocalizationUtil.getMessage(RestoServerResources.Import_assembly_charts),
                LocalizationUtil.getMessage(RestoServerResources.Import_assembly_charts_description),
                "assemplyCharts", entityManager);
        // Product lookups by number go through a NomenclatureImporter built on the same entity
        // manager.
        nomenclatureHelper = new NomenclatureImporter(entityManager);
        this.storeSessionAccessor = storeSessionAccessor;
        this.assemblyChartTable = assemblyChartTable;
    }

    @NotNull
    @Override
    public Collection<AssemblyChart> importData(DataSource dataSource, Map<String, Object> properties) {
        // A store update session is opened only if none is open, and the finally block ends only
        // a session opened here.
        final boolean sessionStartedHere = !storeSessionAccessor.isOpened();
        if (sessionStartedHere) {
            storeSessionAccessor.beginUpdate();
        }
        try {
            Collection<AssemblyChart> assemblyCharts = super.importData(dataSource, properties);
            // Each chart from the base import is saved through the table here, because automatic
            // entity manager persistence is switched off below.
            for(AssemblyChart assemblyChart: assemblyCharts) {
                assemblyChartTable.insertOrUpdateItem(assemblyChart, true);
            }
            // Weights are recomputed only after all charts are stored, while the session is still
            // open.
            recalculateUnitWeigth(assemblyCharts);
            return assemblyCharts;
        } finally {
            if (sessionStartedHere) {
                storeSessionAccessor.endUpdate();
            }
        }
    }

    @Override
    protected Pair<Product, Date> getKey(Map<Field, String> row) {
        // getProduct throws IllegalArgumentException when the number does not resolve to a
        // product, so a bad code stops the row before the date is parsed.
        final Product product = getProduct(row.get(AssemblyChartFormat.PRODUCT_CODE));
        final String dateStr = row.get(AssemblyChartFormat.DATE_FROM);
        try {
            // A blank or missing date falls back to the default date. Any non-blank text must
            // match DateUtils.DATE_FORMAT; otherwise the ParseException is rethrown as
            // IllegalArgumentException with a localized message that quotes the text.
            final Date date = StringUtils.hasText(dateStr) ? DateUtils.DATE_FORMAT.parse(dateStr) : getDefaultDate();
            return Pair.create(product, date);
        } catch (ParseException e) {
            throw Exceptions.illegalArgument(e, LocalizationUtil.getMessage(RestoServerResources.Import_date_parse_error, dateStr));
        }
    }

    @NotNull
    public Date getDefaultDate() {
        return defaultDate;
    }

    public void setDefaultDate(@NotNull Date defaultDate) {
        // Stores the value returned by DateUtils.copyDateNotNull, not the argument itself.
        this.defaultDate = DateUtils.copyDateNotNull(defaultDate);
    }

    @NotNull
    @Override
    protected Iterable<AssemblyChart> getExistingEntities() {
        // Reports no existing charts to the base importer.
        return Collections.emptyList();
    }

    @Override
    public void clearExisting() {
        // Clearing is always refused, which matches isClearSupported returning false.
        throw new UnsupportedOperationException(LocalizationUtil.getMessage(
                RestoServerResources.Import_assembly_charts_clear_not_supported));
    }

    @Override
    protected AssemblyChart createNewEntity(Pair<Product, Date> key, Map<Field, String> row) {
        AssemblyChart assemblyChart;
        final Date startDate = key.getSecond();
        final Date periodStartDate = getEntityManager().getClientPeriodStartDate();
        Product product = key.getFirst();
        // Only dates strictly after the client period start get a chart, so a date equal to the
        // period start goes to the else branch. For example, with a period start on the 1st, a row
        // dated the 1st yields null and a message, while a row dated the 2nd yields a chart.
        if (periodStartDate.before(startDate)) {
            assemblyChart = new AssemblyChart(
                    Guid.next(),
                    startDate,
                    product,
                    ProductSizeAssemblyStrategy.COMMON);
            // The write-off strategy is copied from the chart that getByDate returns for this
            // product and date, or set to ASSEMBLE when there is none.
            final AssemblyChart assemblyChartBefore = assemblyChartTable.getByDate(product, startDate);
            assemblyChart.setWriteoffStrategy(assemblyChartBefore != null
                    ? assemblyChartBefore.getWriteoffStrategy()
                    : ProductWriteoffStrategy.ASSEMBLE);
        } else {
            // The row gets no chart. The message names the product number and name, the row date
            // and the period start.
            assemblyChart = null;
            message(LocalizationUtil.getMessage(RestoServerResources.Import_assembly_charts_out_of_period,
                    product.getNum() + ' ' + product.getName(), key.getSecond(), periodStartDate));
        }
        return assemblyChart;
    }

    @Override
    protected AssemblyChartsImporter getAssistant() {
        // The importer acts as its own assistant, so field importers receive this instance.
        return this;
    }

    /**
     * Sets each product's unit weight to full output divided by assembled amount. For example, a
     * full output of 1.5 with an assembled amount of 3 gives a unit weight of 0.5, computed
     * through DecimalUtils.MATH_AMOUNT_STRATEGY.
     */
    private static void recalculateUnitWeigth(Iterable<AssemblyChart> itemsOfneededProductForRecalculateWeight) {
        final Date currentDate = new Date();
        for(AssemblyChart current: itemsOfneededProductForRecalculateWeight) {
            //recalculating of weight works only when technologycart's end date is after current
            if(current.getDateTo().after(currentDate)) {
                Product product = current.getProduct();
                BigDecimal assembledAmount = current.getAssembledAmount();
                // Skipped when the product's main unit reports isMainUnit true, or when the
                // assembled amount is zero. compareTo also treats values such as 0.00 as zero,
                // which keeps the division from dividing by zero.
                if(!product.getMainUnit().isMainUnit() && BigDecimal.ZERO.compareTo(assembledAmount) != 0) {
                    product.updating();
                    product.setCalculateUnitWeight(true);
                    product.setUnitWeight(DecimalUtils.MATH_AMOUNT_STRATEGY.divide(current.getFullOut(), assembledAmount));
                    product.update();
                }
            }
        }
    }

    Product getProduct(String productNum) {
        ProductTreeKey productTreeKey = new ProductTreeKey(Product.class, productNum);
        // Anything other than a Product, including a missing entity, ends in
        // IllegalArgumentException with the localized dish-not-found message.
        ProductTreeEntity productTreeEntity = nomenclatureHelper.getEntity(productTreeKey);
        if (productTreeEntity instanceof Product) {
            return (Product) productTreeEntity;
        }
        throw Exceptions.illegalArgument(
                LocalizationUtil.getMessage(RestoServerResources.Import_assembly_charts_dish_not_found, productNum));
    }

    static AssemblyChartItem getLastChartItem(AssemblyChart assemblyChart) {
        // Assumes the item list is not empty; with no items the index is -1 and List.get throws
        // IndexOutOfBoundsException.
        return assemblyChart.getItems().get(assemblyChart.getItems().size() - 1);
    }

    @Override
    public boolean isAutoEntityManagerPersistence() {
        // Charts are persisted through assemblyChartTable in importData instead.
        return false;
    }

    @Override
    public boolean isClearSupported() {
        return false;
    }
}
