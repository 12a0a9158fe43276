/*
 * Holds one sold product line of a sales document; the constructor hands the line number, product,
 * store, amount and sum to the outgoing-item base class and links the item back to its document.
 */
package resto.back.store;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;

/**
 * Item of a sales document: an amount of a product sold, with its sums.
 */
@Entity
@AccessType("field")
public class SalesDocumentItem extends AbstractOutgoingDocumentItem {

    /**
     * Owning side of the link: SalesDocument maps its items list by this field ("mappedBy =
     * invoice"), so the field name must stay "invoice".
     */
    @ManyToOne
    @Nullable
    private SalesDocument invoice;

    @ConstructorWithoutArgs
    protected SalesDocumentItem() {
    }

    public SalesDocumentItem(@org.jetbrains.annotations.NotNull SalesDocument salesDocument, int num,
                             @org.jetbrains.annotations.NotNull Product product, @Nullable Store store,
                             @org.jetbrains.annotations.NotNull BigDecimal amount, @Nullable BigDecimal sum) {
        super(num, product, store, amount, sum);
        this.invoice = salesDocument;
    }
}
