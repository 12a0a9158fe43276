package resto.back.store;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.front.User;
import resto.utils.DecimalUtils;

import static resto.utils.DecimalUtils.HUNDRED;
import static resto.utils.DecimalUtils.MATH_MONEY_STRATEGY;

/**
 * Item of an incoming invoice: an amount of a product received on a store, and its sum.
 */
@Entity
@AccessType("field")
public class IncomingInvoiceItem extends AbstractInvoiceItem {

    /**
     * Back-reference to the owning invoice. The constructors set it; only the no-argument
     * constructor leaves it null.
     */
    @ManyToOne
    @Nullable
    private IncomingInvoice invoice;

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

    /**
     * Sum of the item including VAT: getSumNds subtracts the sum without VAT from it. Null when
     * not given.
     */
    @DefaultNull
    @Nullable
    private BigDecimal sum;

    /** VAT rate in percent included in the sum. */
    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal ndsPercent = BigDecimal.ZERO;

    /** Price of a unit without VAT. */
    @DefaultNull
    @Nullable
    private BigDecimal priceWithoutNds;

    /** Price of a price unit with VAT. */
    @DefaultNull
    @Nullable
    private BigDecimal price;

    /**
     * When set, getSumNds takes the VAT as sum less this value instead of computing it from
     * ndsPercent.
     */
    @DefaultNull
    @Nullable
    private BigDecimal sumWithoutNds;

    /** Unit the price is given for. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private MeasureUnit priceUnit;

    /** Unit the supplier gave the amount in. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private MeasureUnit amountUnit;

    /** Amount actually received, in the product's main unit. */
    @DefaultNull
    @Nullable
    private BigDecimal actualAmount;

    /** Id of the product's container; null (or the empty id) for the product's main unit. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid containerId;

    /** Number of the order line the item was made from. */
    @DefaultNull
    @Nullable
    private Integer orderNum;

    @DefaultNull
    @Type(type = "text")
    @Nullable
    private String comment;

    /** The supplier's product the item was received as. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Product supplierProduct;

    @DefaultNull
    @Nullable
    private String customsDeclarationNumber;

    /**
     * Stored as a java.util.Date; getExpireDate hands it out as a Joda LocalDate.
     */
    @DefaultNull
    @Nullable
    private Date expireDate;

    /** Discount on the item's sum. */
    @DefaultNull
    @Nullable
    private BigDecimal discountSum;

    /** The supplier's code of the product. */
    @DefaultNull
    @Nullable
    private String code;

    /** Producer or importer of the product. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User producer;

    /**
     * For the persistence layer. Amount and ndsPercent start at zero; the references stay null.
     */
    @ConstructorWithoutArgs
    protected IncomingInvoiceItem() {
    }

    /**
     * Derives the price as sum / amount, rounded by the money strategy. For example 150 for 3
     * units gives 50. With no sum, or a zero amount, the price stays null, so nothing is ever
     * divided by zero.
     */
    public IncomingInvoiceItem(@org.jetbrains.annotations.NotNull IncomingInvoice invoice, int num,
                               @org.jetbrains.annotations.NotNull Product product, @org.jetbrains.annotations.NotNull Store store,
                               @org.jetbrains.annotations.NotNull BigDecimal amount, @Nullable BigDecimal sum) {
        // Every item made here gets a fresh id.
        super(Guid.next(), num);
        this.invoice = invoice;
        this.product = product;
        this.store = store;
        this.amount = amount;
        this.sum = sum;
        // the price that the sum and the amount give (none without a sum or an amount)
        this.price = sum == null || DecimalUtils.isZero(amount) ? null : MATH_MONEY_STRATEGY.divide(sum, amount);
    }

    /**
     * An item priced per priceUnit, with the amount the supplier gave in amountUnit.
     */
    public IncomingInvoiceItem(@org.jetbrains.annotations.NotNull IncomingInvoice invoice, int num,
                               @org.jetbrains.annotations.NotNull Product product, @org.jetbrains.annotations.NotNull Store store,
                               @Nullable BigDecimal price, @org.jetbrains.annotations.NotNull BigDecimal amount, @Nullable BigDecimal sum,
                               @Nullable MeasureUnit priceUnit, @Nullable MeasureUnit amountUnit) {
        this(invoice, num, product, store, amount, sum);
        // Replaces the price derived from sum / amount, even with null. The price here is per
        // priceUnit, so it need not equal sum / amount.
        this.price = price;
        this.priceUnit = priceUnit;
        this.amountUnit = amountUnit;
    }

    /**
     * An item priced per priceUnit, with the amount the supplier gave in amountUnit, of the
     * product's container (null or the empty id: the product's main unit).
     */
    public IncomingInvoiceItem(@org.jetbrains.annotations.NotNull IncomingInvoice invoice, int num,
                               @org.jetbrains.annotations.NotNull Product product, @org.jetbrains.annotations.NotNull Store store,
                               @Nullable BigDecimal price, @org.jetbrains.annotations.NotNull BigDecimal amount, @Nullable BigDecimal sum,
                               @Nullable MeasureUnit priceUnit, @Nullable MeasureUnit amountUnit, @Nullable Guid containerId) {
        this(invoice, num, product, store, price, amount, sum, priceUnit, amountUnit);
        this.containerId = containerId;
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

    @Nullable
    public BigDecimal getSum() {
        return sum;
    }

    @org.jetbrains.annotations.NotNull
    public IncomingInvoice getInvoice() {
        return invoice;
    }

    /** The sum less the discount on the item. */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getSumAfterDiscount() {
        // Both values go through guardNulls, so the result is never null. For example a sum of 100
        // with a discount of 10 gives 90.
        return DecimalUtils.guardNulls(sum).subtract(DecimalUtils.guardNulls(discountSum));
    }

    /** VAT in the sum: the sum less the sum without VAT, or else by the VAT percent. */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getSumNds() {
        BigDecimal total = DecimalUtils.guardNulls(sum);
        // For example a sum of 118 with a sum without VAT of 100 gives 18. The VAT percent is used
        // only when no sum without VAT is stored.
        return sumWithoutNds != null ? total.subtract(sumWithoutNds) : StoreUtil.getSumNds(total, ndsPercent);
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getNdsPercent() {
        return ndsPercent;
    }

    /**
     * Does not recompute priceWithoutNds; call recomputeAndUpdatePriceWithoutNds after changing
     * the rate or the sum.
     */
    public void setNdsPercent(@org.jetbrains.annotations.NotNull BigDecimal ndsPercent) {
        this.ndsPercent = ndsPercent;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    @Nullable
    public BigDecimal getPriceWithoutNds() {
        return priceWithoutNds;
    }

    public void setPriceWithoutNds(@Nullable BigDecimal priceWithoutNds) {
        this.priceWithoutNds = priceWithoutNds;
    }

    @Nullable
    public BigDecimal getSumWithoutNds() {
        return sumWithoutNds;
    }

    public void setSumWithoutNds(@Nullable BigDecimal sumWithoutNds) {
        // Changes how getSumNds computes the VAT: a non-null value takes precedence over the VAT
        // percent.
        this.sumWithoutNds = sumWithoutNds;
    }

    @Override
    @Nullable
    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(@Nullable BigDecimal actualAmount) {
        this.actualAmount = actualAmount;
    }

    @Override
    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    public void setContainerId(@Nullable Guid containerId) {
        this.containerId = containerId;
    }

    /** The item's container of the product, or null for the main unit. */
    @Nullable
    public Container getContainer() {
        // Both null and the empty id mean the main unit, so neither is looked up on the product.
        return containerId == null || Guid.EMPTY.equals(containerId) ? null : product.getContainerById(containerId);
    }

    @Nullable
    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(@Nullable Integer orderNum) {
        this.orderNum = orderNum;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    @Nullable
    public Product getSupplierProduct() {
        return supplierProduct;
    }

    public void setSupplierProduct(@Nullable Product supplierProduct) {
        this.supplierProduct = supplierProduct;
    }

    @Nullable
    public String getCustomsDeclarationNumber() {
        return customsDeclarationNumber;
    }

    public void setCustomsDeclarationNumber(@Nullable String customsDeclarationNumber) {
        this.customsDeclarationNumber = customsDeclarationNumber;
    }

    /** Expiry day of the received goods. */
    @Nullable
    public LocalDate getExpireDate() {
        // A new LocalDate is built on each call, from the stored instant in the JVM's default time
        // zone.
        return expireDate == null ? null : new LocalDate(expireDate);
    }

    /**
     * Sets the price without VAT from the sum, the amount and the VAT rate: sum / amount * 100 /
     * (100 + rate). For example 118 for 2 units at 18% gives 50. No sum or no amount gives no price.
     */
    public void recomputeAndUpdatePriceWithoutNds() {
        // Same guard as the constructor: a zero amount would make the divisor zero.
        if (sum == null || DecimalUtils.isZero(amount)) {
            priceWithoutNds = null;
        } else {
            // The sum is scaled by 100 rather than dividing the rate by 100. BigDecimal products
            // are exact, so the single division is the only rounding step.
            priceWithoutNds = MATH_MONEY_STRATEGY.divide(sum.multiply(HUNDRED), amount.multiply(HUNDRED.add(ndsPercent)));
        }
    }

    public void setDiscountSum(@Nullable BigDecimal discountSum) {
        this.discountSum = discountSum;
    }

    public void setProducer(@Nullable User producer) {
        this.producer = producer;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    @Nullable
    public MeasureUnit getPriceUnit() {
        return priceUnit;
    }

    @Nullable
    public MeasureUnit getAmountUnit() {
        return amountUnit;
    }

    /** Producer of the product (a counteragent); null when not known. */
    @Nullable
    public User getProducer() {
        return producer;
    }
}
