package resto.back.store;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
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

/**
 * Item of an incoming invoice: an amount of a product received on a store, and its sum.
 */
@Entity
@AccessType("field")
public class IncomingInvoiceItem extends DocumentItem {

    @ManyToOne
    @JoinColumn(name = "invoice")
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
}
