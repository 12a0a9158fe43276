/*
 * Line of a balance document holding product info, an amount and an amount in primary units, plus
 * optional A and B registration ids exposed through EgaisABRegIdItem.
 */
package resto.external.egais.model.balance;

import java.math.BigDecimal;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.external.egais.model.EgaisABRegIdItem;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisProductInfo;

@Entity
@AccessType("field")
public class EgaisBalanceDocumentItem extends EgaisAbstractDocumentItem implements EgaisABRegIdItem {
    @Nullable
    private String aRegId;
    @Nullable
    private String bRegId;

    @Override
    @Nullable
    public String getARegId() {
        return aRegId;
    }

    /**
     * These setters assign directly, without the updating()/update() pair that the document's own
     * setters use.
     */
    public void setARegId(@Nullable String aRegId) {
        this.aRegId = aRegId;
    }

    @Override
    @Nullable
    public String getBRegId() {
        return bRegId;
    }

    public void setBRegId(@Nullable String bRegId) {
        this.bRegId = bRegId;
    }

    protected EgaisBalanceDocumentItem() {
    }

    public EgaisBalanceDocumentItem(Guid id, int num, @NotNull EgaisProductInfo productInfo,
                                    @Nullable BigDecimal amount, @Nullable BigDecimal amountInPrimaryUnit,
                                    @Nullable String aRegId, @Nullable String bRegId) {
        // The fourth super argument is passed as null, and both amounts are then set through the
        // inherited setters; either amount may be null.
        super(id, num, productInfo, null);
        super.setAmount(amount);
        super.setAmountInPrimaryUnit(amountInPrimaryUnit);
        this.aRegId = aRegId;
        this.bRegId = bRegId;
    }
}
