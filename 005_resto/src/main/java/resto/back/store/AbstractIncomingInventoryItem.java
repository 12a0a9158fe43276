package resto.back.store;

import java.math.BigDecimal;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.back.documents.DocumentItem;
import resto.db.DefaultBool;
import resto.db.DefaultNumber;
import resto.db.Guid;

/**
 * A line of an inventory: the amount of a product counted on the store.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractIncomingInventoryItem extends AbstractProductDocumentItem {

    /** Status of a line that counts a product disassembled into its ingredients. */
    public static final int STATUS_DISASSEMBLED = 2;

    /**
     * Null only in an instance built by the persistence constructor, until loading fills it in.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    /** The amount counted, in the product's main unit. */
    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal count = BigDecimal.ZERO;

    /**
     * Status code of the line; STATUS_DISASSEMBLED marks a line that counts a disassembled
     * product.
     */
    @DefaultNumber(0)
    private int status;

    /** The round of recounting the line belongs to. */
    @DefaultNumber(0)
    private int recalculationNumber;

    /** The line counts the disassembled amount of the product. */
    @DefaultBool(false)
    private boolean isDisassembled;

    /**
     * For the persistence layer; status, recalculationNumber and isDisassembled start at 0, 0 and
     * false.
     */
    protected AbstractIncomingInventoryItem() {
        product = null;
    }

    /**
     * Amount in the product's main unit; status, recalculation round and the disassembled flag
     * start at 0, 0 and false.
     */
    protected AbstractIncomingInventoryItem(Guid id, int num, @org.jetbrains.annotations.NotNull Product product,
                                            @org.jetbrains.annotations.NotNull BigDecimal count) {
        super(id, num);
        this.product = product;
        this.count = count;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public int getRecalculationNumber() {
        return recalculationNumber;
    }

    public boolean isDisassembled() {
        return isDisassembled;
    }

    public void setDisassembled(boolean disassembled) {
        isDisassembled = disassembled;
    }

    /** The counted amount (same as {@link #getCount()}). */
    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return count;
    }
}
