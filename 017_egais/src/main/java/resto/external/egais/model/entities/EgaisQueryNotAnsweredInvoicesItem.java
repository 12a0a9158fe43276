/*
 * One line of the not-answered-invoices query, describing a single waybill by its date, number,
 * registration id and the sender's FSRAR id. It carries no product, so the base item gets
 * EgaisProductInfo.STUB and a null last argument. The date is exposed as invoiceDate while it is
 * stored in wbDate, and each write of it goes through DateUtils.copyDate.
 */
package resto.external.egais.model.entities;

import java.util.Date;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;

import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisProductInfo;
import resto.utils.DateUtils;

/**
 * Запись документа "запрос накладных, на которые не был дан ответ".
 */
@Entity
@AccessType("field")
public class EgaisQueryNotAnsweredInvoicesItem extends EgaisAbstractDocumentItem {

    /**
     * Read and written only through getInvoiceDate and setInvoiceDate, not through accessors named
     * after the field.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date wbDate; // Дата товарно-транспортной накладной

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String wbNumber; // Номер товарно-транспортной накладной

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String wbRegId; // Идентификатор товарно-транспортной накладной

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String senderRarId; // ФСРАР-ИД отправителя

    /**
     * Used only by Hibernate, which then fills all four required fields straight from the row
     * under field access.
     */
    protected EgaisQueryNotAnsweredInvoicesItem() {
        wbDate = null;
        wbNumber = null;
        wbRegId = null;
        senderRarId = null;
    }

    public EgaisQueryNotAnsweredInvoicesItem(Guid id, int num, @org.jetbrains.annotations.NotNull Date invoiceDate,
                                             @org.jetbrains.annotations.NotNull String wbNumber,
                                             @org.jetbrains.annotations.NotNull String wbRegId,
                                             @org.jetbrains.annotations.NotNull String senderRarId) {
        // This row has no product of its own, so it passes the shared stub product and null
        // instead.
        super(id, num, EgaisProductInfo.STUB, null);
        // The incoming date goes through DateUtils.copyDate, and setInvoiceDate does the same.
        this.wbDate = DateUtils.copyDate(invoiceDate);
        this.wbNumber = wbNumber;
        this.wbRegId = wbRegId;
        this.senderRarId = senderRarId;
    }

    @org.jetbrains.annotations.NotNull
    public Date getInvoiceDate() {
        // Hands back the stored Date object itself, without calling copyDate.
        return wbDate;
    }

    public void setInvoiceDate(@org.jetbrains.annotations.NotNull Date invoiceDate) {
        this.wbDate = DateUtils.copyDate(invoiceDate);
    }

    @org.jetbrains.annotations.NotNull
    public String getWbNumber() {
        return wbNumber;
    }

    public void setWbNumber(@org.jetbrains.annotations.NotNull String wbNumber) {
        this.wbNumber = wbNumber;
    }

    @org.jetbrains.annotations.NotNull
    public String getWbRegId() {
        return wbRegId;
    }

    public void setWbRegId(@org.jetbrains.annotations.NotNull String wbRegId) {
        this.wbRegId = wbRegId;
    }

    @org.jetbrains.annotations.NotNull
    public String getSenderRarId() {
        return senderRarId;
    }

    public void setSenderRarId(@org.jetbrains.annotations.NotNull String senderRarId) {
        this.senderRarId = senderRarId;
    }

}
