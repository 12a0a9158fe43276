/*
 * Builds the row shown for an EDI order in the document list. It holds the EDI system, status,
 * related invoice ids, the receiving store, seller, payer, delivery date and totals. Everything
 * except status and ediSystem is filled in through setters after construction. Invoices are stored
 * only as ids, and the delivery date is kept as a copy.
 */
package resto.edi.documents;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocumentListRecord;
import resto.back.store.Store;
import resto.chain.corporation.JurPerson;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.edi.systems.EdiSystem;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * Строка списка документов для ЭДО-заказа.
 */
@DataClass
public class EdiOrderDocumentListRecord extends AbstractDocumentListRecord {

    @DefaultNull
    @Nullable
    private EdiSystem ediSystem;

    /**
     * Status is never null: the no-argument constructor sets CREATED, and the other constructor
     * requires a status.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private EdiOrderStatus status;

    /**
     * Defaults to false and changes only through setEdiDocument.
     */
    @DefaultBool(false)
    private boolean ediDocument;

    /** Приходные накладные по заказу. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<Guid> invoiceIds = new HashSet<>();

    @DefaultNull
    @Nullable
    private Store storeTo;

    @DefaultNull
    @Nullable
    private User seller;

    @DefaultNull
    @Nullable
    private JurPerson payer;

    @DefaultNull
    @Nullable
    private Date deliveryDate;

    /**
     * The three totals are independent fields, and none of them is computed here from another.
     * sumWithoutNds is set on its own, next to sum.
     */
    @DefaultNull
    @Nullable
    private BigDecimal amount;

    @DefaultNull
    @Nullable
    private BigDecimal sum;

    @DefaultNull
    @Nullable
    private BigDecimal sumWithoutNds;

    /**
     * Sets CREATED so a record built this way still has a status. ediSystem stays null.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EdiOrderDocumentListRecord() {
        status = EdiOrderStatus.CREATED;
    }

    public EdiOrderDocumentListRecord(@org.jetbrains.annotations.NotNull EdiSystem ediSystem,
                                      @org.jetbrains.annotations.NotNull EdiOrderStatus status) {
        this.ediSystem = ediSystem;
        this.status = status;
    }

    /** Состояние заказа в ЭДО. */
    @org.jetbrains.annotations.NotNull
    public EdiOrderStatus getStatus() {
        return status;
    }

    public void setEdiDocument(boolean ediDocument) {
        this.ediDocument = ediDocument;
    }

    /**
     * Builds a new set on each call, so ids from an earlier call are dropped and duplicate ids
     * collapse into one. An empty set of invoices clears the list.
     */
    public void setInvoiceIds(@org.jetbrains.annotations.NotNull Set<EdiIncomingInvoice> invoices) {
        invoiceIds = new HashSet<>();
        for (EdiIncomingInvoice invoice : invoices) {
            invoiceIds.add(invoice.getId());
        }
    }

    public void setStoreTo(@Nullable Store storeTo) {
        this.storeTo = storeTo;
    }

    public void setSeller(@Nullable User seller) {
        this.seller = seller;
    }

    public void setPayer(@Nullable JurPerson payer) {
        this.payer = payer;
    }

    public void setDeliveryDate(@Nullable Date deliveryDate) {
        // Stores a copy of the date, so later changes to the caller's Date do not change the
        // record.
        this.deliveryDate = DateUtils.copyDate(deliveryDate);
    }

    public void setAmount(@Nullable BigDecimal amount) {
        this.amount = amount;
    }

    public void setSum(@Nullable BigDecimal sum) {
        this.sum = sum;
    }

    public void setSumWithoutNds(@Nullable BigDecimal sumWithoutNds) {
        this.sumWithoutNds = sumWithoutNds;
    }
}
