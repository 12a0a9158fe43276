/*
 * Represents an assembly chart in its external transfer form and converts between it and the
 * internal AssemblyChart. toInternal resolves the product through an ImportResolvingStrategy,
 * removes any existing chart that starts on the same calendar day, then builds a fresh chart with
 * its items. toExternal copies a chart's fields back out. The write-off strategy travels as an int
 * id from MappingConst rather than as the enum.
 */
package resto.transfer.menu;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.hibernate.validator.NotNull;
import org.joda.time.LocalDate;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.AssemblyChartTable;
import resto.back.store.Product;
import resto.back.store.ProductWriteoffStrategy;
import resto.back.store.recompute.ProductSizeAssemblyStrategy;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingConst;
import resto.transfer.mappings.GuidIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.mappings.ProductArticleIdentifier;
import resto.utils.DateUtils;

@DataClass
public class ExternalAssemblyChart {

    /**
     * May be null. The product is resolved from the article and this guid combined in one
     * MappingArgs.
     */
    @DefaultNull
    private Guid productGuid;
    private String productArticle;

    /**
     * When null on import, the new chart's assembled amount is left as constructed.
     */
    private BigDecimal amount;

    /**
     * Required, because it is both the lookup date for an existing chart and the start date of the
     * new one.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateFrom;
    private Date dateTo;

    /**
     * An int id. Only the MappingConst ASSEMLBE id maps to ASSEMBLE on import, and any other value
     * becomes DIRECT.
     */
    private int writeoffStrategy;
    private String technology;
    private String description;
    private String appearance;
    private String organoleptic;
    private String outputComment;

    /**
     * Starts as an empty list, so both conversions can loop over it without a null check.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalAssemblyChartItem> items = Lists.newArrayList();

    @ConstructorWithoutArgs(publicInSharp = true)
    public ExternalAssemblyChart() {
    }

    /**
     * Getters return the stored fields directly, while the date setters pass values through
     * DateUtils.copyDate.
     */
    @org.jetbrains.annotations.NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public static AssemblyChart toInternal(@org.jetbrains.annotations.NotNull ExternalAssemblyChart external, @org.jetbrains.annotations.NotNull AssemblyChartTable assemblyChartTable,
                                           @org.jetbrains.annotations.NotNull ImportResolvingStrategy resolvingStrategy) {
        Product product = resolvingStrategy.getEntity(Product.class, MappingArgs.create(ProductArticleIdentifier.add(external.productArticle)).add(GuidIdentifier.add(external.productGuid)));
        // Looks up an existing chart for the product at the import's start date.
        AssemblyChart chart = assemblyChartTable.getByDate(product, external.dateFrom);
        // техкарта с той же датой начала заменяется новой
        if (chart != null) {
            // Converting to LocalDate drops the time of day, so charts starting on the same
            // calendar day count as equal even at different hours.
            LocalDate dateFrom = new LocalDate(external.dateFrom);
            LocalDate chartDateFrom = new LocalDate(chart.getDateFrom());
            if (dateFrom.isEqual(chartDateFrom)) {
                // Only a chart with the same start day is replaced. A chart found with an earlier
                // start day is left in place alongside the new one.
                assemblyChartTable.deleteItem(chart.getId(), true);
            }
        }

        // A new chart is always created with a fresh Guid and the COMMON size strategy.
        chart = new AssemblyChart(Guid.next(), external.dateFrom, product, ProductSizeAssemblyStrategy.COMMON);
        if (external.dateTo != null) {
            chart.setDateTo(external.dateTo);
        }
        boolean isAssemlbe = external.writeoffStrategy == MappingConst.PRODUCT_WRITEOFF_STRATEGY_ASSEMLBE.getId();
        chart.setWriteoffStrategy(isAssemlbe ? ProductWriteoffStrategy.ASSEMBLE : ProductWriteoffStrategy.DIRECT);
        chart.setTechnologyDescription(external.technology);
        chart.setDescription(external.description);
        chart.setAppearance(external.appearance);
        chart.setOrganoleptic(external.organoleptic);
        chart.setOutputComment(external.outputComment);

        if (external.amount != null) {
            chart.setAssembledAmount(external.amount);
        }

        // Items are converted in list order with the same resolving strategy used for the product.
        for(ExternalAssemblyChartItem item : external.items) {
            chart.addItem(ExternalAssemblyChartItem.toInternal(item, resolvingStrategy));
        }

        return chart;
    }

    @org.jetbrains.annotations.NotNull
    public static ExternalAssemblyChart toExternal(@org.jetbrains.annotations.NotNull AssemblyChart chart) {
        ExternalAssemblyChart result = new ExternalAssemblyChart();

        result.productGuid = chart.getProduct().getId();
        result.productArticle = chart.getProduct().getNum();

        result.dateFrom = chart.getDateFrom();
        result.dateTo = chart.getDateTo();

        // May be null, in which case a later import leaves the assembled amount unset.
        result.amount = chart.getAssembledAmount();

        result.writeoffStrategy = chart.getWriteoffStrategy() == ProductWriteoffStrategy.ASSEMBLE
                ? MappingConst.PRODUCT_WRITEOFF_STRATEGY_ASSEMLBE.getId()
                : MappingConst.PRODUCT_WRITEOFF_STRATEGY_DIRECT.getId();

        result.technology = chart.getTechnologyDescription();
        result.description = chart.getDescription();
        result.appearance = chart.getAppearance();
        result.organoleptic = chart.getOrganoleptic();
        result.outputComment = chart.getOutputComment();

        for(AssemblyChartItem item : chart.getItems()) {
            result.items.add(ExternalAssemblyChartItem.toExternal(item));
        }

        return result;
    }

    public Guid getProductGuid() {
        return productGuid;
    }

    public void setProductGuid(Guid productGuid) {
        this.productGuid = productGuid;
    }

    public String getProductArticle() {
        return productArticle;
    }

    public void setProductArticle(String productArticle) {
        this.productArticle = productArticle;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getWriteoffStrategy() {
        return writeoffStrategy;
    }

    public void setWriteoffStrategy(int writeoffStrategy) {
        this.writeoffStrategy = writeoffStrategy;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppearance() {
        return appearance;
    }

    public void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    public String getOrganoleptic() {
        return organoleptic;
    }

    public void setOrganoleptic(String organoleptic) {
        this.organoleptic = organoleptic;
    }

    public String getOutputComment() {
        return outputComment;
    }

    public void setOutputComment(String outputComment) {
        this.outputComment = outputComment;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalAssemblyChartItem> getItems() {
        return items;
    }

    /**
     * Stores the given list reference as is.
     */
    public void setItems(@org.jetbrains.annotations.NotNull List<ExternalAssemblyChartItem> items) {
        this.items = items;
    }

    /**
     * Unlike the direct field writes in toExternal, both date setters go through
     * DateUtils.copyDate.
     */
    public void setDateFrom(@org.jetbrains.annotations.NotNull Date dateFrom) {
        this.dateFrom = DateUtils.copyDate(dateFrom);
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = DateUtils.copyDate(dateTo);
    }
}
