package resto.back.store;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.back.store.recompute.ProductSizeAssemblyStrategy;
import resto.back.timetable.AbstractKeyedTimeTableItem;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

import static resto.utils.DecimalUtils.MATH_AMOUNT_STRATEGY;

/**
 * Assembly chart of a product: which ingredients, in which amounts, make the assembled amount of
 * the product. Charts of a product follow each other in time.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class AssemblyChart extends AbstractKeyedTimeTableItem<Product> {

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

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

    @ConstructorWithoutArgs
    protected AssemblyChart() {
    }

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
     * Returns a read-only view.
     */
    @org.jetbrains.annotations.NotNull
    public List<AssemblyChartItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Output weight of all the items together, that is of the assembled amount of the product.
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getFullOutByAssembledAmount() {
        BigDecimal result = BigDecimal.ZERO;
        for (AssemblyChartItem item : items) {
            result = result.add(MATH_AMOUNT_STRATEGY.multiply(item.getAmountOut(), item.getProduct().getUnitWeight()));
        }
        return result;
    }
}
