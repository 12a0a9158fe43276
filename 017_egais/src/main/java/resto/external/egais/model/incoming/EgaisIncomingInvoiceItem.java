/*
 * Entity for one line of an incoming invoice. It holds a number, identity, product data and form A
 * through the parent. It reports its own form B as the form B of its source.
 */
package resto.external.egais.model.incoming;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.external.egais.model.EgaisAbstractInvoiceItem;
import resto.external.egais.model.EgaisProductInfo;

/**
 * Позиция входящей накладной.
 */
@Entity
@AccessType("field")
public class EgaisIncomingInvoiceItem extends EgaisAbstractInvoiceItem {

    /**
     * No-argument constructor that Hibernate uses to build the item when loading.
     */
    @ConstructorWithoutArgs
    protected EgaisIncomingInvoiceItem() {
    }

    /**
     * The caller supplies the form A. The parent's last argument is null for every item built
     * here.
     */
    public EgaisIncomingInvoiceItem(int num, @NotNull String identityId, @NotNull EgaisProductInfo productInfo, @NotNull String aRegId) {
        super(num, identityId, productInfo, aRegId, null);
    }

    /**
     * The received products come from the form B that EGAIS registers for this item.
     */
    @Override
    @Nullable
    public String getSourceBRegId() {
        // The source form B and the item's own form B are the same value, so this returns whatever
        // getBRegId holds, null included.
        return getBRegId();
    }
}
