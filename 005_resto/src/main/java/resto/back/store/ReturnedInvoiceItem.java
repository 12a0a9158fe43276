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
 * Item of a returned invoice: an amount of a product returned from a store, with its sums and (for
 * alcohol) its producer.
 */
@Entity
@AccessType("field")
public class ReturnedInvoiceItem extends AbstractOutgoingDocumentItem {

    /**
     * Owning side of the link; the field name "invoice" is what ReturnedInvoice maps its items by.
     */
    @ManyToOne
    @Nullable
    private ReturnedInvoice invoice;

    /** Producer of the product (a counteragent). */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User producer;

    @ConstructorWithoutArgs
    protected ReturnedInvoiceItem() {
    }

    public ReturnedInvoiceItem(@org.jetbrains.annotations.NotNull ReturnedInvoice invoice, int num,
                               @org.jetbrains.annotations.NotNull Product product, @Nullable Store store,
                               @org.jetbrains.annotations.NotNull BigDecimal amount, @Nullable BigDecimal sum) {
        // The store may be null, and so may the sum. The producer starts null and is set apart.
        super(num, product, store, amount, sum);
        this.invoice = invoice;
    }

    @Nullable
    public User getProducer() {
        return producer;
    }

    public void setProducer(@Nullable User producer) {
        // Assigns the field only, with no updating()/update() around it.
        this.producer = producer;
    }
}
