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
 * Item of an internal transfer: an amount of a product, possibly in one of its containers.
 */
@Entity
@AccessType("field")
public class InternalTransferItem extends AbstractProductWithUnitDocumentItem {

    /**
     * Back-reference used as the mappedBy side of the transfer's items list.
     */
    @ManyToOne
    @Nullable
    private InternalTransfer transfer;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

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

    /**
     * For the persistence layer: the amount starts at zero and the product stays null.
     */
    @ConstructorWithoutArgs
    protected InternalTransferItem() {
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

    @Override
    @Nullable
    public Guid getContainerId() {
        // Both null and the empty id stand for the product's main unit.
        return containerId;
    }

    /** The internal transfer of the item. */
    @Nullable
    public InternalTransfer getTransfer() {
        return transfer;
    }
}
