/*
 * Carries an assembly chart as the XML element assemblyChart: its validity dates, assembled
 * amount, text descriptions, item list, write-off strategy, product and product size strategy. The
 * public constructor reads each value from the AssemblyChart entity and turns every item into an
 * AssemblyChartItemDto. It refers to the product only by a UUID obtained from DtoHelper. The
 * write-off strategy is the one value not always copied as is: when the chart's direct write-off
 * store specification has an inverse predicate, ASSEMBLE and DIRECT are swapped before being
 * stored.
 */
package resto.franchise.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.store.AssemblyChart;
import resto.back.store.ProductWriteoffStrategy;
import resto.back.store.StoreSpecification;
import resto.back.store.recompute.ProductSizeAssemblyStrategy;

@XmlRootElement(name="assemblyChart")
@XmlAccessorType(XmlAccessType.FIELD)
public class AssemblyChartDto extends ReplicationEntityDto {

    @NotNull
    private Date dateFrom;
    @NotNull
    private Date dateTo;
    /**
     * The default of one and the empty-string defaults apply to instances built by the no-argument
     * constructor, so XML without these elements still yields non-null values.
     */
    @NotNull
    private BigDecimal assembledAmount = BigDecimal.ONE;
    @NotNull
    private String technologyDescription = "";
    @NotNull
    private String description = "";

    @NotNull
    private String appearance = "";
    @NotNull
    private String organoleptic = "";
    @NotNull
    private String outputComment = "";
    /**
     * Serialized as an items wrapper element holding one item element per entry; the list starts
     * empty and the constructor fills it in place.
     */
    @XmlElementWrapper(name = "items")
    @XmlElement(name="item")
    @NotNull
    private List<AssemblyChartItemDto> items = new ArrayList<>();

    @NotNull
    private ProductWriteoffStrategy writeoffStrategy;

    @NotNull
    private UUID productId;

    private ProductSizeAssemblyStrategy productSizeAssemblyStrategy;

    private AssemblyChartDto() {
        this.dateFrom = null;
        this.dateTo = null;

        this.writeoffStrategy = null;
        this.productId = null;
    }

    public AssemblyChartDto(@NotNull AssemblyChart assemblyChart) {
        super(assemblyChart);
        this.dateFrom = assemblyChart.getDateFrom();
        this.dateTo = assemblyChart.getDateTo();
        this.assembledAmount = assemblyChart.getAssembledAmount();
        this.technologyDescription = assemblyChart.getTechnologyDescription();
        this.description = assemblyChart.getDescription();

        this.appearance = assemblyChart.getAppearance();
        this.organoleptic = assemblyChart.getOrganoleptic();
        this.outputComment = assemblyChart.getOutputComment();

        // Passes null as the department argument to getItemsForDepartmentOrBaseItems; each
        // returned item is converted in stream order, so the DTO keeps the entity's item order.
        final List<AssemblyChartItemDto> chartItems = assemblyChart.getItemsForDepartmentOrBaseItems(null).stream()
            .map(AssemblyChartItemDto::new)
            .collect(Collectors.toList());
        // Appends to the list created at field initialization instead of replacing it, so getItems
        // returns that same list object.
        this.items.addAll(chartItems);

        final StoreSpecification storeSpecification = assemblyChart.getDirectWriteoffStoreSpecification();
        final ProductWriteoffStrategy productWriteoffStrategy = assemblyChart.getWriteoffStrategy();
        // A missing store specification, or one whose predicate is not inverse, keeps the entity's
        // strategy unchanged in the else branch.
        if (storeSpecification != null && storeSpecification.getPredicate().isInverse()) {
            // при инвертированном предикате складов стратегия списания сохраняется инвертированной
            switch (productWriteoffStrategy) {
                case ASSEMBLE:
                    this.writeoffStrategy = ProductWriteoffStrategy.DIRECT;
                    break;
                case DIRECT:
                    this.writeoffStrategy = ProductWriteoffStrategy.ASSEMBLE;
                    break;
                // Any other value, including DEFAULT itself, is stored as DEFAULT. For example, a
                // chart with strategy DIRECT and an inverse predicate produces a DTO with
                // ASSEMBLE.
                default:
                    this.writeoffStrategy = ProductWriteoffStrategy.DEFAULT;
                    break;
            }
        } else {
            this.writeoffStrategy = productWriteoffStrategy;
        }

        // The product is sent as a UUID taken through DtoHelper.getOriginalUUID rather than as a
        // nested DTO.
        this.productId = DtoHelper.getOriginalUUID(assemblyChart.getProduct());

        this.productSizeAssemblyStrategy = assemblyChart.getProductSizeAssemblyStrategy();
    }

    @NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    @NotNull
    public Date getDateTo() {
        return dateTo;
    }

    @NotNull
    public BigDecimal getAssembledAmount() {
        return assembledAmount;
    }

    @NotNull
    public String getTechnologyDescription() {
        return technologyDescription;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @NotNull
    public String getAppearance() {
        return appearance;
    }

    @NotNull
    public String getOrganoleptic() {
        return organoleptic;
    }

    @NotNull
    public String getOutputComment() {
        return outputComment;
    }

    @NotNull
    public List<AssemblyChartItemDto> getItems() {
        return items;
    }

    @NotNull
    public ProductWriteoffStrategy getWriteoffStrategy() {
        return writeoffStrategy;
    }

    /**
     * Returns productId, so in this DTO the product is only its UUID, not a product object.
     */
    @SuppressWarnings("NullableProblems")
    @NotNull
    public UUID getProduct() {
        return productId;
    }

    @NotNull
    public ProductSizeAssemblyStrategy getProductSizeAssemblyStrategy() {
        return productSizeAssemblyStrategy;
    }
}
