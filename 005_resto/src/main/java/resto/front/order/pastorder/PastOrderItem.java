/*
 * A position of a past order: product, size, quantities, price, sums and VAT, each set one by one
 * by the code that assembles a PastOrder. There are no getters here.
 */
package resto.front.order.pastorder;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Позиция прошлого заказа: блюдо или модификатор.
 */
@DataClass
public class PastOrderItem {

    @DefaultNull
    @Nullable
    private Guid id;

    @DefaultNull
    @Nullable
    private Guid sourceEventId;

    @DefaultNull
    @Nullable
    private Product product;

    @DefaultNull
    @Nullable
    private ProductSize productSize;

    @DefaultNull
    @Nullable
    private BigDecimal amount;

    /**
     * Kept apart from amount; nothing in this class relates the two or checks one against the
     * other.
     */
    @DefaultNull
    @Nullable
    private BigDecimal payableAmount;

    @DefaultNull
    @Nullable
    private BigDecimal price;

    @DefaultNull
    @Nullable
    private BigDecimal sum;

    /** Сумма со скидкой. */
    @DefaultNull
    @Nullable
    private BigDecimal discountSum;

    @DefaultBool(false)
    private boolean isMainDish;

    @DefaultNull
    @Nullable
    private BigDecimal vatPercent;

    @DefaultNull
    @Nullable
    private BigDecimal vatSum;

    /**
     * Public, so builders create items directly. Every object field starts null and isMainDish
     * starts false.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public PastOrderItem() {
    }

    public void setId(@Nullable Guid id) {
        this.id = id;
    }

    public void setSourceEventId(@Nullable Guid sourceEventId) {
        this.sourceEventId = sourceEventId;
    }

    public void setProduct(@Nullable Product product) {
        this.product = product;
    }

    public void setProductSize(@Nullable ProductSize productSize) {
        this.productSize = productSize;
    }

    public void setAmount(@Nullable BigDecimal amount) {
        this.amount = amount;
    }

    public void setPayableAmount(@Nullable BigDecimal payableAmount) {
        this.payableAmount = payableAmount;
    }

    public void setPrice(@Nullable BigDecimal price) {
        this.price = price;
    }

    /**
     * Sets the full sum and the discounted sum in one call, so they are always replaced together.
     * Passing null for either one clears it.
     */
    public void setSum(@Nullable BigDecimal sum, @Nullable BigDecimal discountSum) {
        this.sum = sum;
        this.discountSum = discountSum;
    }

    public void setIsMainDish(boolean isMainDish) {
        this.isMainDish = isMainDish;
    }

    /**
     * The rate and the VAT amount also go in as a pair and are stored as given; neither is
     * computed from the other.
     */
    public void setVat(@Nullable BigDecimal vatPercent, @Nullable BigDecimal vatSum) {
        this.vatPercent = vatPercent;
        this.vatSum = vatSum;
    }
}
