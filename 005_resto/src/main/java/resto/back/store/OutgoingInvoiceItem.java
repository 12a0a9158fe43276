package resto.back.store;

import resto.utils.DecimalUtils;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;

/**
 * Item of an outgoing invoice: an amount of a product shipped from a store.
 */
@Entity
@AccessType("field")
public class OutgoingInvoiceItem extends AbstractInvoiceItem {

    /**
     * The field may be null for persistence, though the public constructor requires an invoice.
     */
    @ManyToOne
    @Nullable
    private OutgoingInvoice invoice;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Store store;

    /** Amount in the product's main unit. */
    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    /** Id of the product's container; null (or the empty id) for the product's main unit. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid containerId;

    /** Price of a price unit with VAT. */
    @DefaultNull
    @Nullable
    private BigDecimal price;

    /** Price of a unit without VAT. */
    @DefaultNull
    @Nullable
    private BigDecimal priceWithoutNds;

    @DefaultNull
    @Nullable
    private BigDecimal sum;

    @DefaultNull
    @Nullable
    private BigDecimal sumWithoutNds;

    /** VAT rate in percent included in the sum. */
    @DefaultNull
    @Nullable
    private BigDecimal ndsPercent;

    @DefaultNull
    @Nullable
    private BigDecimal discountSum;

    /** Unit the price is given for. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private MeasureUnit priceUnit;

    /** Unit the amount was given in. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private MeasureUnit amountUnit;

    /** Code of the product for the buyer. */
    @DefaultNull
    @Nullable
    private String code;

    /** Size of the shipped product; null for none. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private ProductSize productSize;

    /** Factor of the amount of the size to the product's main unit; null: 1. */
    @DefaultNull
    @Nullable
    private BigDecimal amountFactor;

    /** VAT in the sum after the discount. */
    @DefaultNull
    @Nullable
    private BigDecimal sumNds;

    /**
     * Used by persistence only; fields keep their declared defaults, with amount starting at zero.
     */
    @ConstructorWithoutArgs
    protected OutgoingInvoiceItem() {
    }

    /**
     * An item of the invoice: the amount (in the product's main unit; the size's factor tells how
     * much of it one unit of the size is) of the product shipped from the store, the price of a
     * price unit, the sum, the units the price and the amount were given in, the container and the
     * discount.
     */
    public OutgoingInvoiceItem(@org.jetbrains.annotations.NotNull OutgoingInvoice invoice, int num,
                               @org.jetbrains.annotations.NotNull Product product, @Nullable ProductSize productSize,
                               @Nullable BigDecimal amountFactor, @org.jetbrains.annotations.NotNull Store store,
                               @Nullable BigDecimal price, @org.jetbrains.annotations.NotNull BigDecimal amount,
                               @Nullable BigDecimal sum, @Nullable MeasureUnit priceUnit, @Nullable MeasureUnit amountUnit,
                               @Nullable Guid containerId, @Nullable BigDecimal discountSum) {
        // Every item made here gets a fresh id from Guid.next().
        super(Guid.next(), num);
        this.invoice = invoice;
        this.product = product;
        this.productSize = productSize;
        this.amountFactor = amountFactor;
        this.store = store;
        this.price = price;
        this.amount = amount;
        // The sum is kept as given. The VAT rate, sumWithoutNds, sumNds and priceWithoutNds stay
        // null until their setters or recomputeAndUpdatePriceWithoutNds() run.
        this.sum = sum;
        this.priceUnit = priceUnit;
        this.amountUnit = amountUnit;
        this.containerId = containerId;
        this.discountSum = discountSum;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @org.jetbrains.annotations.NotNull
    public Store getStore() {
        return store;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    /** Shipped as written: the amount. */
    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getActualAmount() {
        return amount;
    }

    @Override
    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    @Nullable
    public BigDecimal getPriceWithoutNds() {
        return priceWithoutNds;
    }

    @Nullable
    public BigDecimal getSum() {
        return sum;
    }

    @Nullable
    public BigDecimal getSumWithoutNds() {
        return sumWithoutNds;
    }

    @Nullable
    public BigDecimal getNdsPercent() {
        return ndsPercent;
    }

    @Nullable
    public BigDecimal getDiscountSum() {
        return discountSum;
    }

    @Nullable
    public MeasureUnit getPriceUnit() {
        return priceUnit;
    }

    @Nullable
    public MeasureUnit getAmountUnit() {
        return amountUnit;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    @Nullable
    public ProductSize getProductSize() {
        return productSize;
    }

    /** Factor of the amount of the size to the product's main unit (1 when not set). */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountFactor() {
        // A null factor reads as 1, so callers can multiply by the result without a null check.
        return amountFactor != null ? amountFactor : BigDecimal.ONE;
    }

    /** The sum less the discount (0 when the sum is not known). */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getSumAfterDiscount() {
        // A missing sum or discount counts as zero: sum 100 with discount 15 gives 85, and a
        // missing sum with discount 15 gives -15. The result is not clamped, so a discount above
        // the sum yields a negative value.
        return DecimalUtils.guardNulls(sum).subtract(DecimalUtils.guardNulls(discountSum));
    }

    @Nullable
    public BigDecimal getSumNds() {
        return sumNds;
    }

    public void setNdsPercent(@Nullable BigDecimal ndsPercent) {
        this.ndsPercent = ndsPercent;
    }

    public void setSumWithoutNds(@Nullable BigDecimal sumWithoutNds) {
        this.sumWithoutNds = sumWithoutNds;
    }

    /**
     * Computes the VAT in the sum after the discount by the VAT rate, the sum without VAT and the
     * unit price without VAT.
     */
    public void recomputeAndUpdatePriceWithoutNds() {
        // Steps run in this order because the sum without VAT is derived from the VAT just
        // computed. Afterwards sumWithoutNds plus sumNds always equals the sum after discount. A
        // missing VAT rate is passed on as zero.
        BigDecimal sumAfterDiscount = getSumAfterDiscount();
        sumNds = StoreUtil.getSumNds(sumAfterDiscount, DecimalUtils.guardNulls(ndsPercent));
        sumWithoutNds = sumAfterDiscount.subtract(sumNds);
        // A zero amount leaves the price without VAT null rather than dividing by zero. Otherwise
        // it is the sum without VAT per unit of the amount, divided by the money strategy: sum
        // without VAT 100 and amount 4 give 25.
        priceWithoutNds = amount.signum() == 0 ? null : DecimalUtils.MATH_MONEY_STRATEGY.divide(sumWithoutNds, amount);
    }
}
