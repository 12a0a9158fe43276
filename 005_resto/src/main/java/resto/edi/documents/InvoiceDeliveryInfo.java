package resto.edi.documents;

import java.util.Date;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;

/**
 * Сведения о доставке по приходной ЭДО-накладной.
 */
@Embeddable
@DataClassEntityField
@AccessType("field")
public class InvoiceDeliveryInfo {

    /** Дата отгрузки. */
    @DefaultNull
    @Nullable
    private Date shippingDate;

    /** Ожидаемая дата доставки. */
    @DefaultNull
    @Nullable
    private Date estimatedDeliveryDate;

    @ConstructorWithoutArgs(publicInSharp = true)
    public InvoiceDeliveryInfo() {
    }
}
