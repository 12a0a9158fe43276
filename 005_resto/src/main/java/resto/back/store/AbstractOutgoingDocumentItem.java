package resto.back.store;

import java.math.BigDecimal;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.utils.DecimalUtils;

/**
 * Item of a document that products leave the stores by for money (sales, returns): the product,
 * its store and amount, the sum before and after the discount and its VAT.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractOutgoingDocumentItem extends AbstractInvoiceItem {

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    /** Size of the sold product (of its dish, for a modifier); null for none. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private ProductSize productSize;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store store;

    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid containerId;

    /** Price of a unit with VAT. */
    @DefaultNull
    @Nullable
    private BigDecimal price;

    @DefaultNull
    @Nullable
    private BigDecimal priceWithoutNds;

    /** Sum before the discount. */
    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum = BigDecimal.ZERO;

    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal discountSum = BigDecimal.ZERO;

    @DefaultNull
    @Nullable
    private BigDecimal ndsPercent;

    @DefaultNull
    @Nullable
    private BigDecimal sumNds;

    @DefaultNull
    @Nullable
    private BigDecimal sumWithoutNds;

    protected AbstractOutgoingDocumentItem() {
        product = null;
    }

    protected AbstractOutgoingDocumentItem(int num, @org.jetbrains.annotations.NotNull Product product, @Nullable Store store,
                                           @org.jetbrains.annotations.NotNull BigDecimal amount, @Nullable BigDecimal sum) {
        // Each item built this way gets a new id.
        super(Guid.next(), num);
        this.product = product;
        this.store = store;
        this.amount = amount;
        // A missing sum goes through guardNulls, as the field must not be null.
        this.sum = DecimalUtils.guardNulls(sum);
        // Example: sum 300 for amount 4 gives price 75; a zero amount gives null.
        this.price = amount.signum() == 0 ? null : DecimalUtils.MATH_MONEY_STRATEGY.divide(this.sum, amount);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @Nullable
    public ProductSize getProductSize() {
        return productSize;
    }

    public void setProductSize(@Nullable ProductSize productSize) {
        this.productSize = productSize;
    }

    @Nullable
    public Store getStore() {
        return store;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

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

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum() {
        return sum;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getDiscountSum() {
        return discountSum;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSumAfterDiscount() {
        // Computed each time. Example: sum 500 with discount 50 gives 450.
        return sum.subtract(discountSum);
    }

    /**
     * Adds an amount sold for a sum before the discount and a sum after it; the unit price is then
     * the sum over the amount.
     */
    public void add(@org.jetbrains.annotations.NotNull BigDecimal amount, @org.jetbrains.annotations.NotNull BigDecimal sum,
                    @org.jetbrains.annotations.NotNull BigDecimal sumAfterDiscount) {
        this.amount = this.amount.add(amount);
        this.sum = this.sum.add(sum);
        // The discount grows by the difference of the two sums. Example: sum 200 with 180 after
        // the discount adds 20.
        this.discountSum = this.discountSum.add(sum.subtract(sumAfterDiscount));
        // Recomputed from the totals, so it is the average over all amounts: 2 for 100 then 3 for
        // 120 on an empty item give 220 over 5, that is 44.
        this.price = this.amount.signum() == 0 ? null : DecimalUtils.MATH_MONEY_STRATEGY.divide(this.sum, this.amount);
    }

    @Nullable
    public BigDecimal getNdsPercent() {
        return ndsPercent;
    }

    public void setNdsPercent(@Nullable BigDecimal ndsPercent) {
        this.ndsPercent = ndsPercent;
    }

    @Nullable
    public BigDecimal getSumNds() {
        return sumNds;
    }

    @Nullable
    public BigDecimal getSumWithoutNds() {
        return sumWithoutNds;
    }

    /**
     * Computes the VAT in the sum after the discount by the VAT rate, the sum without VAT and the
     * unit price without VAT.
     */
    public void recomputeAndUpdatePriceWithoutNds() {
        // Reads the sums after the discount as they are now; add() does not call it, so call it
        // again after add().
        BigDecimal sumAfterDiscount = getSumAfterDiscount();
        // A missing rate goes through guardNulls.
        sumNds = StoreUtil.getSumNds(sumAfterDiscount, DecimalUtils.guardNulls(ndsPercent));
        sumWithoutNds = sumAfterDiscount.subtract(sumNds);
        // Example: 450 after the discount with 50 of VAT gives 400 without it; over 8 units, a
        // price of 50. A zero amount gives null.
        priceWithoutNds = amount.signum() == 0 ? null : DecimalUtils.MATH_MONEY_STRATEGY.divide(sumWithoutNds, amount);
    }
}
