/*
 * Persistent assembly chart keyed by its product in a time table. Its items are owned through a
 * one-to-many list whose back references addItem and removeItem keep in step, and callers read
 * them through an unmodifiable view. Output weights sum each item's output amount times its
 * product's unit weight. Store specifications narrow both the items and the write-off strategy to
 * a department: getItemsForDepartmentOrBaseItems picks the department's items or the base ones,
 * and getWriteoffStrategyFor swaps ASSEMBLE and DIRECT outside the direct write-off departments.
 * Most setters run updating() before their change and update() after it.
 */
package resto.back.store;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.recompute.ProductSizeAssemblyStrategy;
import resto.back.timetable.AbstractKeyedTimeTableItem;
import resto.caller.OperationInfo;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.franchise.FranchiseReplicatableEntity;

import static resto.utils.DecimalUtils.MATH_AMOUNT_STRATEGY;

/**
 * Assembly chart of a product: which ingredients, in which amounts, make the assembled amount of
 * the product. Charts of a product follow each other in time.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class AssemblyChart extends AbstractKeyedTimeTableItem<Product> implements FranchiseReplicatableEntity {

    /**
     * The product the chart assembles; getKey returns it, so charts are keyed by product in the
     * time table.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    /**
     * COMMON is only the starting value for a chart made by the no-argument constructor; the
     * public constructor sets it from its argument.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private ProductSizeAssemblyStrategy productSizeAssemblyStrategy = ProductSizeAssemblyStrategy.COMMON;

    /** Amount of the product (in its main unit) the items make. */
    @NotNull
    @DefaultNumber(1)
    @org.jetbrains.annotations.NotNull
    private BigDecimal assembledAmount = BigDecimal.ONE;

    /** Items, kept in their own table; each refers to its chart (column assemblyChart_id). */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "assemblyChart")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @org.jetbrains.annotations.NotNull
    private List<AssemblyChartItem> items = new ArrayList<>();

    /**
     * The strategy as stored; getWriteoffStrategyFor returns either it or its swap, depending on
     * the department.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private ProductWriteoffStrategy writeoffStrategy = ProductWriteoffStrategy.DEFAULT;

    /** Departments the write-off strategy is for; the others write off the other way. Null for all. */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "AssemblyChart"),
            @Parameter(name = "fieldName", value = "directWriteoffStoreSpecification")
    })
    @DefaultNull
    @Nullable
    private StoreSpecification directWriteoffStoreSpecification;

    /**
     * Free text about the chart, mapped to Hibernate's text type; this field and the next four are
     * null by default and have plain getters and setters.
     */
    @Type(type = "text")
    @DefaultNull
    @Nullable
    private String technologyDescription;

    @Type(type = "text")
    @DefaultNull
    @Nullable
    private String description;

    @Type(type = "text")
    @DefaultNull
    @Nullable
    private String appearance;

    @Type(type = "text")
    @DefaultNull
    @Nullable
    private String organoleptic;

    @Type(type = "text")
    @DefaultNull
    @Nullable
    private String outputComment;

    /**
     * The date and user of the embedded OperationInfo map to dateCreated and userCreated, so they
     * do not clash with the columns of modifiedInfo below, which embeds the same type.
     */
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "date", column = @Column(name = "dateCreated")),
            @AttributeOverride(name = "user", column = @Column(name = "userCreated"))
    })
    @DefaultNull
    @Nullable
    private OperationInfo createdInfo;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "date", column = @Column(name = "dateModified")),
            @AttributeOverride(name = "user", column = @Column(name = "userModified"))
    })
    @DefaultNull
    @Nullable
    private OperationInfo modifiedInfo;

    /**
     * Franchise ids read and written through the FranchiseReplicatableEntity methods at the end of
     * the class.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid franchiseUniqueId;

    @Deprecated
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid franchiseOriginalId;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid franchiseMasterId;

    /**
     * No-argument constructor for Hibernate; the fields keep their initial values until they are
     * loaded.
     */
    @ConstructorWithoutArgs
    protected AssemblyChart() {
    }

    /**
     * The fields it does not set keep their initial values: an assembled amount of 1, no items and
     * the DEFAULT write-off strategy.
     */
    public AssemblyChart(Guid id, @org.jetbrains.annotations.NotNull Date dateFrom, @org.jetbrains.annotations.NotNull Product product,
                         @org.jetbrains.annotations.NotNull ProductSizeAssemblyStrategy productSizeAssemblyStrategy) {
        super(id, dateFrom);
        this.product = product;
        this.productSizeAssemblyStrategy = productSizeAssemblyStrategy;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Product getKey() {
        return product;
    }

    /**
     * Counts every item, whatever its store specification.
     */
    @Override
    public int getItemsCount() {
        return items.size();
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @org.jetbrains.annotations.NotNull
    public ProductSizeAssemblyStrategy getProductSizeAssemblyStrategy() {
        return productSizeAssemblyStrategy;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAssembledAmount() {
        return assembledAmount;
    }

    /**
     * Like most setters here, runs updating() before the change and update() after it.
     */
    public void setAssembledAmount(@org.jetbrains.annotations.NotNull BigDecimal assembledAmount) {
        updating();
        this.assembledAmount = assembledAmount;
        update();
    }

    /**
     * Returns a read-only view.
     */
    @org.jetbrains.annotations.NotNull
    public List<AssemblyChartItem> getItems() {
        // The view follows later addItem and removeItem calls; callers change the items through
        // those methods, which keep each item's chart reference in step.
        return Collections.unmodifiableList(items);
    }

    /**
     * Output weight of all the items together, that is of the assembled amount of the product.
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getFullOutByAssembledAmount() {
        // Sums every item, whatever its store specification. For example, output amounts 2 and 1
        // with unit weights 0.5 and 1 give 2 × 0.5 + 1 × 1 = 2, each product computed by
        // MATH_AMOUNT_STRATEGY.
        BigDecimal result = BigDecimal.ZERO;
        for (AssemblyChartItem item : items) {
            result = result.add(MATH_AMOUNT_STRATEGY.multiply(item.getAmountOut(), item.getProduct().getUnitWeight()));
        }
        return result;
    }

    /**
     * Output weight of the items for the department ({@link #getItemsForDepartmentOrBaseItems}), that
     * is of the assembled amount of the product made there.
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getFullOut(@Nullable DepartmentEntity department, @Nullable Date date) {
        // The same sum as getFullOutByAssembledAmount, but only over the department's items or the
        // base items, so items specified for other departments add nothing.
        BigDecimal result = BigDecimal.ZERO;
        for (AssemblyChartItem item : getItemsForDepartmentOrBaseItems(department)) {
            result = result.add(MATH_AMOUNT_STRATEGY.multiply(item.getAmountOut(), item.getProduct().getUnitWeight()));
        }
        return result;
    }

    /** Output weight of all the items (see {@link #getFullOut(DepartmentEntity, Date)}, for all departments). */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getFullOut() {
        // With no department this sums only the base items, those without a store specification,
        // so it can be less than getFullOutByAssembledAmount when some items have one.
        return getFullOut(null, null);
    }

    /**
     * Adds an item of the product (of the size; null for any) with the gross amount; the net and
     * output amounts are the same until set.
     */
    @org.jetbrains.annotations.NotNull
    public AssemblyChartItem addItem(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Product product,
                                     @Nullable ProductSize productSize, @org.jetbrains.annotations.NotNull BigDecimal amountIn) {
        // The gross, net and output amounts all start as amountIn; items.size() is the index the
        // item will take at the end of the list.
        AssemblyChartItem item = new AssemblyChartItem(id, product, productSize, amountIn, amountIn, amountIn, items.size(),
                BigDecimal.ZERO, null);
        addItem(item);
        return item;
    }

    public void addItem(@org.jetbrains.annotations.NotNull AssemblyChartItem item) {
        updating();
        // The item's side of the mapping (mappedBy = "assemblyChart") holds the stored reference;
        // without this call the item would be saved with no chart.
        item.setAssemblyChart(this);
        items.add(item);
        update();
    }

    public void removeItem(@org.jetbrains.annotations.NotNull AssemblyChartItem item) {
        updating();
        items.remove(item);
        // The back reference is cleared after the removal, even when the item was not in the list;
        // with DELETE_ORPHAN, Hibernate deletes an item dropped from the list when the chart is
        // flushed.
        item.setAssemblyChart(null);
        update();
    }

    /**
     * The items for the department (those whose store specification holds for it), or, when it
     * has none or no department is given, the base items (those without a store specification).
     */
    @org.jetbrains.annotations.NotNull
    public List<AssemblyChartItem> getItemsForDepartmentOrBaseItems(@Nullable DepartmentEntity department) {
        // Example: items A (no specification), B (a specification holding for department X) and C
        // (one for Y). X gives [B], a department none of the specifications holds for gives [A],
        // and null gives [A].
        if (department != null) {
            List<AssemblyChartItem> departmentItems = items.stream()
                    .filter(item -> item.getStoreSpecification() != null && item.getStoreSpecification().getPredicate().apply(department))
                    .collect(Collectors.toList());
            if (!departmentItems.isEmpty()) {
                return departmentItems;
            }
        }
        // Each call builds a new list, so changes made to it do not reach the chart.
        return items.stream().filter(item -> item.getStoreSpecification() == null).collect(Collectors.toList());
    }

    @org.jetbrains.annotations.NotNull
    public ProductWriteoffStrategy getWriteoffStrategy() {
        return writeoffStrategy;
    }

    public void setWriteoffStrategy(@org.jetbrains.annotations.NotNull ProductWriteoffStrategy writeoffStrategy) {
        updating();
        this.writeoffStrategy = writeoffStrategy;
        update();
    }

    @Nullable
    public StoreSpecification getDirectWriteoffStoreSpecification() {
        return directWriteoffStoreSpecification;
    }

    public void setDirectWriteoffStoreSpecification(@Nullable StoreSpecification directWriteoffStoreSpecification) {
        updating();
        this.directWriteoffStoreSpecification = directWriteoffStoreSpecification;
        update();
    }

    @Nullable
    public String getTechnologyDescription() {
        return technologyDescription;
    }

    public void setTechnologyDescription(@Nullable String technologyDescription) {
        updating();
        this.technologyDescription = technologyDescription;
        update();
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        updating();
        this.description = description;
        update();
    }

    @Nullable
    public String getAppearance() {
        return appearance;
    }

    public void setAppearance(@Nullable String appearance) {
        updating();
        this.appearance = appearance;
        update();
    }

    @Nullable
    public String getOrganoleptic() {
        return organoleptic;
    }

    public void setOrganoleptic(@Nullable String organoleptic) {
        updating();
        this.organoleptic = organoleptic;
        update();
    }

    @Nullable
    public String getOutputComment() {
        return outputComment;
    }

    public void setOutputComment(@Nullable String outputComment) {
        updating();
        this.outputComment = outputComment;
        update();
    }

    public void setCreatedInfo(@Nullable OperationInfo createdInfo) {
        updating();
        this.createdInfo = createdInfo;
        update();
    }

    public void setModifiedInfo(@Nullable OperationInfo modifiedInfo) {
        updating();
        this.modifiedInfo = modifiedInfo;
        update();
    }

    @Override
    public AssemblyChart deepClone(Guid newId) {
        // Narrows the superclass clone to AssemblyChart with a cast.
        return (AssemblyChart) super.deepClone(newId);
    }

    /**
     * A chart is not deleted: it ends at its dateTo.
     */
    @Override
    public boolean isDeleted() {
        return false;
    }

    @Nullable
    @Override
    public Guid getFranchiseUniqueId() {
        return franchiseUniqueId;
    }

    @Override
    public void setFranchiseUniqueId(@Nullable Guid uniqueId) {
        this.franchiseUniqueId = uniqueId;
    }

    @Deprecated
    @Nullable
    @Override
    public Guid getFranchiseOriginalId() {
        return franchiseOriginalId;
    }

    @Deprecated
    @Override
    public void setFranchiseOriginalId(@Nullable Guid originalId) {
        this.franchiseOriginalId = originalId;
    }

    @Nullable
    @Override
    public Guid getFranchiseMasterId() {
        return franchiseMasterId;
    }

    @Override
    public void setFranchiseMasterId(@Nullable Guid masterId) {
        this.franchiseMasterId = masterId;
    }

    /**
     * How the chart writes its product off in the department: the chart's strategy for the
     * departments of the direct write-off store specification (all, when there is none or no
     * department is given), the other way (ASSEMBLE and DIRECT swapped) for the others.
     */
    @org.jetbrains.annotations.NotNull
    public ProductWriteoffStrategy getWriteoffStrategyFor(@Nullable DepartmentEntity department) {
        // Example: with ASSEMBLE and a specification holding for department X, both X and null get
        // ASSEMBLE while department Y gets DIRECT; with no specification, every department gets
        // ASSEMBLE.
        if (department == null || directWriteoffStoreSpecification == null
                || directWriteoffStoreSpecification.getPredicate().apply(department)) {
            return getWriteoffStrategy();
        }
        switch (getWriteoffStrategy()) {
            case ASSEMBLE:
                return ProductWriteoffStrategy.DIRECT;
            case DIRECT:
                return ProductWriteoffStrategy.ASSEMBLE;
            // Any strategy other than ASSEMBLE or DIRECT becomes DEFAULT for departments outside
            // the specification.
            default:
                return ProductWriteoffStrategy.DEFAULT;
        }
    }
}
