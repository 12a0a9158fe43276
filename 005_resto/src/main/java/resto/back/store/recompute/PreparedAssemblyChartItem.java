/*
 * Holds one good of a prepared chart and its amount per unit of the chart's product.
 * recomputePrepared multiplies amounts down through nested charts. If the product needs 2 of a
 * semi-finished product whose chart needs 0.3 of flour, the flour row gets 1 × 2 × 0.3 = 0.6.
 * Without an assembly chart, the only row is the product itself with amount 1.
 */
package resto.back.store.recompute;

import java.math.BigDecimal;

import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNumber;
import resto.db.Entity;
import resto.db.Guid;

/**
 * Строка подготовленной технологической карты; ссылается на свою карту (колонка chart_id): товар и
 * его количество (брутто, в основной единице) на единицу продукта карты.
 */
@javax.persistence.Entity
@AccessType("field")
public class PreparedAssemblyChartItem extends Entity {

    /**
     * Maps a row to its good, for use with Guava collection transforms.
     */
    public static final com.google.common.base.Function<PreparedAssemblyChartItem, Product> ITEM_PRODUCT_FUNCTION =
            PreparedAssemblyChartItem::getProduct;

    @ManyToOne
    @NotNull
    @org.jetbrains.annotations.NotNull
    private PreparedAssemblyChart chart;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    @ConstructorWithoutArgs
    protected PreparedAssemblyChartItem() {
        chart = null;
        product = null;
    }

    /**
     * Sets only the back reference to the chart. The caller must also pass the row to the chart's
     * addItem, as recomputePrepared does, or the row is left out of the chart's list.
     */
    public PreparedAssemblyChartItem(@org.jetbrains.annotations.NotNull PreparedAssemblyChart chart,
                                     @org.jetbrains.annotations.NotNull Product product,
                                     @org.jetbrains.annotations.NotNull BigDecimal amount) {
        super(Guid.next());
        this.chart = chart;
        this.product = product;
        this.amount = amount;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    /** Количество товара (брутто, в основной единице) на единицу продукта карты. */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }
}
