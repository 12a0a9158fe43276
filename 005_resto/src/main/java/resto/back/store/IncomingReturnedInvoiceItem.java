package resto.back.store;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.front.User;

/**
 * Item of a return from a buyer: an amount of a product returned to a store, the sum it was sold
 * for, and the cost it left the store with (the income price and sum).
 */
@Entity
@AccessType("field")
public class IncomingReturnedInvoiceItem extends AbstractOutgoingDocumentItem {

    /**
     * Back-reference used as the mappedBy side of the invoice's items list.
     */
    @ManyToOne
    @Nullable
    private IncomingReturnedInvoice invoice;

    /** Cost of a unit the product left the store with. */
    @DefaultNull
    @Nullable
    private BigDecimal incomePrice;

    /**
     * Cost of the whole returned amount. Processing posts it as the goods transaction's sum, or
     * zero when null.
     */
    @DefaultNull
    @Nullable
    private BigDecimal incomeSum;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User producer;

    @ConstructorWithoutArgs
    protected IncomingReturnedInvoiceItem() {
    }

    /**
     * The store may be null; processing then falls back to the invoice's default store.
     */
    public IncomingReturnedInvoiceItem(@org.jetbrains.annotations.NotNull IncomingReturnedInvoice invoice, int num,
                                       @org.jetbrains.annotations.NotNull Product product, @Nullable Store store,
                                       @org.jetbrains.annotations.NotNull BigDecimal amount, @Nullable BigDecimal sum,
                                       @Nullable BigDecimal incomeSum) {
        super(num, product, store, amount, sum);
        this.invoice = invoice;
        this.incomeSum = incomeSum;
        // For example an income sum of 90 for 3 units gives 30. With no income sum, or a zero
        // amount, the income price stays null and nothing is divided by zero.
        this.incomePrice = incomeSum == null || amount.signum() == 0 ? null : resto.utils.DecimalUtils.MATH_MONEY_STRATEGY.divide(incomeSum, amount);
    }

    @Nullable
    public BigDecimal getIncomePrice() {
        return incomePrice;
    }

    @Nullable
    public BigDecimal getIncomeSum() {
        return incomeSum;
    }

    @Nullable
    public User getProducer() {
        return producer;
    }
}
