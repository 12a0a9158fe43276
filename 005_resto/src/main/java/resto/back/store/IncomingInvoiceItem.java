package resto.back.store;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentItem;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.utils.DecimalUtils;

import static resto.utils.DecimalUtils.HUNDRED;
import static resto.utils.DecimalUtils.MATH_MONEY_STRATEGY;

/**
 * Item of an incoming invoice: an amount of a product received on a store, and its sum.
 */
@Entity
@AccessType("field")
public class IncomingInvoiceItem extends DocumentItem {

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

    @ConstructorWithoutArgs
    protected IncomingInvoiceItem() {
    }

    public IncomingInvoiceItem(@org.jetbrains.annotations.NotNull IncomingInvoice invoice, int num,
                               @org.jetbrains.annotations.NotNull Product product, @org.jetbrains.annotations.NotNull Store store,
                               @org.jetbrains.annotations.NotNull BigDecimal amount, @Nullable BigDecimal sum) {
        super(Guid.next(), num);
        this.invoice = invoice;
        this.product = product;
        this.store = store;
        this.amount = amount;
        this.sum = sum;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @org.jetbrains.annotations.NotNull
    public Store getStore() {
        return store;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    @Nullable
    public BigDecimal getSum() {
        return sum;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getNdsPercent() {
        return ndsPercent;
    }

    public void setNdsPercent(@org.jetbrains.annotations.NotNull BigDecimal ndsPercent) {
        this.ndsPercent = ndsPercent;
    }

    /**
     * Sets the price without VAT from the sum, the amount and the VAT rate: sum / amount * 100 /
     * (100 + rate). For example 118 for 2 units at 18% gives 50. No sum or no amount gives no price.
     */
    public void recomputeAndUpdatePriceWithoutNds() {
        if (sum == null || DecimalUtils.isZero(amount)) {
            priceWithoutNds = null;
        } else {
            priceWithoutNds = MATH_MONEY_STRATEGY.divide(sum.multiply(HUNDRED), amount.multiply(HUNDRED.add(ndsPercent)));
        }
    }
}
