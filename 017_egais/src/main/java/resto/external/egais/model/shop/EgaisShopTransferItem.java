/*
 * Line item of a shop transfer that, besides the base item data, holds a required bRegId.
 */
package resto.external.egais.model.shop;

import java.math.BigDecimal;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisProductInfo;

@Entity
@AccessType("field")
public class EgaisShopTransferItem extends EgaisAbstractDocumentItem {
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String bRegId;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected EgaisShopTransferItem() {
    }

    public EgaisShopTransferItem(Guid id, int num, @org.jetbrains.annotations.NotNull EgaisProductInfo productInfo, @org.jetbrains.annotations.NotNull BigDecimal amount, @org.jetbrains.annotations.NotNull BigDecimal amountInPrimaryUnit,
        @org.jetbrains.annotations.NotNull String bRegId) {
        // The base constructor gets null as its fourth argument. Both amounts are then set through
        // the inherited setters, so callers must supply each one, in the item's unit and in the
        // primary unit.
        super(id, num, productInfo, null);
        super.setAmount(amount);
        super.setAmountInPrimaryUnit(amountInPrimaryUnit);
        this.bRegId = bRegId;
    }

    /**
     * Never null for an item built through the public constructor; the no-argument constructor
     * leaves it for persistence to fill.
     */
    public @org.jetbrains.annotations.NotNull String getBRegId() {
        return bRegId;
    }

    public void setBRegId(@org.jetbrains.annotations.NotNull String bRegId) {
        this.bRegId = bRegId;
    }
}
