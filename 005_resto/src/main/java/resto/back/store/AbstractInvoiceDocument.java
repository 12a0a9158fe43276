package resto.back.store;

import java.util.Date;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocumentListRecord;
import resto.back.documents.AccountingDocumentListRecord;
import resto.back.documents.DocumentItem;
import resto.db.hibernate.Property;
import resto.front.User;

/**
 * Накладная (приходная или расходная): документ, строки которого хранят склад.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractInvoiceDocument<T extends DocumentItem> extends AbstractStoreDocument<T> {

    /** Counteragent of the invoice (the subclasses keep it in the field "supplier"). */
    public static final Property<User> SUPPLIER = new Property<>("supplier");
    /** Store of the items that name none (the subclasses keep it in the field "defaultStore"). */
    public static final Property<Store> DEFAULT_STORE = new Property<>("defaultStore");

    protected AbstractInvoiceDocument() {
    }

    /**
     * The number and date go to the store document; counteragent and default store come from the
     * subclass.
     */
    protected AbstractInvoiceDocument(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull Date dateIncoming) {
        super(documentNumber, dateIncoming);
    }

    /** Counteragent of the invoice: the supplier of an incoming one, the buyer of an outgoing one. */
    @Nullable
    public abstract User getSupplier();

    /** Store of the items that name none. */
    @Nullable
    public abstract Store getDefaultStore();

    /** Строка списка со складом и поставщиком накладной. */
    @Override
    public AbstractDocumentListRecord createRecord() {
        // Store and counteragent may each be null, for an invoice that names none.
        return new AccountingDocumentListRecord(this, null, getDefaultStore(), getSupplier());
    }
}
