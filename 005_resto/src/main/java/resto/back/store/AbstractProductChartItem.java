/*
 * Holds one ingredient line of a product's chart: the ingredient product and its amounts at three
 * cooking stages, with a sort weight kept by the ordered superclass. Each amount starts at zero
 * and can be changed through its own setter. Nothing here keeps the three amounts in any order, so
 * gross may end up below net or output. The ingredient is fixed once the line is constructed.
 */
package resto.back.store;

import java.math.BigDecimal;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.OrderedHibernateEntity;

/**
 * Item of a chart of a product: the ingredient and its amounts, in its main unit, at the three
 * stages of cooking (gross, net, output).
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractProductChartItem extends OrderedHibernateEntity {

    /**
     * Left null by the no-argument constructor; only the full constructor sets it, and there is no
     * setter.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    /** Gross amount, before cleaning. */
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amountIn = BigDecimal.ZERO;

    /** Net amount, after cleaning and before cooking. */
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amountMiddle = BigDecimal.ZERO;

    /** Output amount, after cooking. */
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amountOut = BigDecimal.ZERO;

    @ConstructorWithoutArgs
    protected AbstractProductChartItem() {
    }

    /**
     * Passes the id and sortWeight to the superclass and stores the ingredient and its three
     * amounts as given, without comparing or scaling them.
     */
    protected AbstractProductChartItem(Guid id, @org.jetbrains.annotations.NotNull Product product,
                                       @org.jetbrains.annotations.NotNull BigDecimal amountIn,
                                       @org.jetbrains.annotations.NotNull BigDecimal amountMiddle,
                                       @org.jetbrains.annotations.NotNull BigDecimal amountOut, double sortWeight) {
        super(id, sortWeight);
        this.product = product;
        this.amountIn = amountIn;
        this.amountMiddle = amountMiddle;
        this.amountOut = amountOut;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountIn() {
        return amountIn;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountMiddle() {
        return amountMiddle;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountOut() {
        return amountOut;
    }

    /**
     * Replaces only the gross amount; net and output stay as they were, so a caller that changes
     * one stage must adjust the others itself.
     */
    public void setAmountIn(@org.jetbrains.annotations.NotNull BigDecimal amountIn) {
        this.amountIn = amountIn;
    }

    public void setAmountMiddle(@org.jetbrains.annotations.NotNull BigDecimal amountMiddle) {
        this.amountMiddle = amountMiddle;
    }

    public void setAmountOut(@org.jetbrains.annotations.NotNull BigDecimal amountOut) {
        this.amountOut = amountOut;
    }
}
