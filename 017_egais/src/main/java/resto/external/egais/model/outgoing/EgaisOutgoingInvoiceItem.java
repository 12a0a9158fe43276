/*
 * Persists one line of an outgoing invoice. On top of the common item data kept by
 * EgaisAbstractInvoiceItem, it stores prevBRegId, the EGAIS certificate id under which the goods
 * were received. That id is exposed both directly and as the source B reg id, and the invoice
 * reads it there when it builds repeal items.
 */
package resto.external.egais.model.outgoing;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.external.egais.model.EgaisAbstractInvoiceItem;
import resto.external.egais.model.EgaisConstraint;
import resto.external.egais.model.EgaisConstraints;
import resto.external.egais.model.EgaisProductInfo;

/**
 * Позиция исходящей накладной.
 */
@Entity
@AccessType(value = "field")
public class EgaisOutgoingInvoiceItem
        extends EgaisAbstractInvoiceItem {

    /**
     * Идентификатор справки ЕГАИС, по которой продукция была получена.
     */
    @NotNull
    @EgaisConstraint(EgaisConstraints.NOT_EMPTY_STRING_50)
    private String prevBRegId;

    /**
     * Only for the persistence layer: prevBRegId stays null until the row is loaded.
     */
    protected EgaisOutgoingInvoiceItem() {
        prevBRegId = null;
    }

    public EgaisOutgoingInvoiceItem(
            int num,
            @NotNull String identityId,
            @NotNull EgaisProductInfo productInfo,
            @NotNull String aRegId,
            @NotNull String prevBRegId,
            @Nullable Product internalProduct)
    {
        super(num, identityId, productInfo, aRegId, internalProduct);
        this.prevBRegId = prevBRegId;
    }

    /**
     * The source B reg id is always the stored prevBRegId.
     */
    @Override
    public @Nullable String getSourceBRegId() {
        return prevBRegId;
    }

    public @NotNull String getPrevBRegId() {
        return prevBRegId;
    }
}
