package resto.back.store.services;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.AbstractInvoiceItem;
import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;

/**
 * Строка акта оказания услуг: услуга, её количество и сумма.
 */
@Entity
@AccessType("field")
public class OutgoingServiceItem extends AbstractInvoiceItem implements ServiceItem {

    /**
     * The owning side of the act's item list; null while the item belongs to no act.
     */
    @ManyToOne
    @Nullable
    private OutgoingService invoice;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    @DefaultNull
    @Nullable
    private BigDecimal sum;

    @ConstructorWithoutArgs
    protected OutgoingServiceItem() {
        // Only this no-argument constructor leaves the product null; the not-null rules hold once
        // the product is filled in.
        product = null;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    /** Services are rendered as written: the amount. */
    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getActualAmount() {
        return amount;
    }

    /** Services come in no container. */
    @Override
    @Nullable
    public Guid getContainerId() {
        return null;
    }

    /** Services take nothing from a store. */
    @Override
    @Nullable
    public resto.back.store.Store getStore() {
        return null;
    }

    /** Price of a unit: the sum over the amount; null when the sum is not known or the amount is zero. */
    @Override
    @Nullable
    public BigDecimal getPrice() {
        // For example, a sum of 150 over an amount of 3 gives 50; a zero amount gives no price
        // instead of a division by zero. Scale and rounding are those of MATH_MONEY_STRATEGY.
        return sum == null || amount.signum() == 0 ? null : resto.utils.DecimalUtils.MATH_MONEY_STRATEGY.divide(sum, amount);
    }

    /** The sum (services of the act have no discounts). */
    @Override
    @Nullable
    public BigDecimal getSumAfterDiscount() {
        return sum;
    }

    /** The act keeps no VAT of its services. */
    @Override
    @Nullable
    public BigDecimal getSumNds() {
        return null;
    }

    @Override
    @Nullable
    public BigDecimal getNdsPercent() {
        // No VAT rate either, matching getSumNds.
        return null;
    }

    /** The sum goes to the account of the act. */
    @Override
    @Nullable
    public resto.back.accounting.Account getAccount() {
        return null;
    }
}
