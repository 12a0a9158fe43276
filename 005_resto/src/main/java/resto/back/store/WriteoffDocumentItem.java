/*
 * Stores one line of a write-off document as an entity: the product written off, its amount, a
 * many-to-one link to the owning document and an optional container id. The public constructor
 * gives each line a new id from Guid.next() and its number within the document. addAmount grows
 * the stored amount in place instead of replacing it.
 */
package resto.back.store;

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
 * Item of a write-off document: an amount of a product written off.
 */
@Entity
@AccessType("field")
public class WriteoffDocumentItem extends AbstractProductWithUnitDocumentItem {

    @ManyToOne
    @Nullable
    private WriteoffDocument writeoffDocument;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid containerId;

    @ConstructorWithoutArgs
    protected WriteoffDocumentItem() {
        product = null;
    }

    public WriteoffDocumentItem(@org.jetbrains.annotations.NotNull WriteoffDocument writeoffDocument, int num,
                                @org.jetbrains.annotations.NotNull Product product, @org.jetbrains.annotations.NotNull BigDecimal amount) {
        // Each item gets a fresh id, while num is the caller's position of the line in the
        // document.
        super(Guid.next(), num);
        this.writeoffDocument = writeoffDocument;
        this.product = product;
        this.amount = amount;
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

    /** Adds an amount of the product. */
    public void addAmount(@org.jetbrains.annotations.NotNull BigDecimal amount) {
        // BigDecimal is immutable, so the result of add must be stored back; for example 1.5 plus
        // 0.25 leaves 1.75 here, and a null argument throws NullPointerException.
        this.amount = this.amount.add(amount);
    }

    @Override
    @Nullable
    public Guid getContainerId() {
        // Neither constructor sets containerId, so this stays null unless it is filled from stored
        // data.
        return containerId;
    }
}
