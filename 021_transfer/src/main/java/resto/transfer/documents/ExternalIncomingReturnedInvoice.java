/*
 * Builds the transfer-side form of a customer return invoice from a native
 * IncomingReturnedInvoice. tryCreateDocument is the entry point: it checks the native type,
 * creates the object with the given header and calls initializeBy. initializeBy copies the
 * accounts, customer details, invoice number, data from the linked outgoing invoice and every line
 * item. The outgoing invoice is fetched through DocumentService by id, so its number and date stay
 * null when the id is absent or the lookup does not yield an OutgoingInvoice.
 */
package resto.transfer.documents;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentType;
import resto.back.store.IncomingReturnedInvoice;
import resto.back.store.IncomingReturnedInvoiceItem;
import resto.back.store.OutgoingInvoice;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.User;
import resto.utils.log4j.RestoLogger;

@DataClass
public class ExternalIncomingReturnedInvoice extends ExternalDocument {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Счет учета выручки.
     */
    @DefaultNull
    private ExternalAccount revenueAccount;

    /**
     * Аккаунт списания.
     */
    @DefaultNull
    private ExternalAccount writeoffAccount;

    /**
     * ИНН покупателя.
     */
    @DefaultNull
    private String customerINN;

    /**
     * Код покупателя.
     */
    @DefaultNull
    private String customerCode;

    /**
     * Наименование покупателя.
     */
    @DefaultNull
    private String customerName;

    /**
     * Адрес покупателя ЮЛ.
     */
    @DefaultNull
    private String customerLegalAddress;

    /**
     * Номер счет-фактуры.
     */
    @DefaultNull
    private String invoice;

    /**
     * Номер расходной.
     */
    @DefaultNull
    private String outgoingInvoiceNumber;

    /**
     * Date of the linked outgoing invoice, taken from its dateIncoming and set only when that
     * document is found.
     */
    @DefaultNull
    private Date outgoingInvoiceDate;

    public ExternalIncomingReturnedInvoice() {
        super(ExternalDocumentType.INCOMING_RETURNED_INVOICE);
    }

    public ExternalIncomingReturnedInvoice(@NotNull Header header) {
        super(ExternalDocumentType.INCOMING_RETURNED_INVOICE, header);
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getCustomerLegalAddress() {
        return customerLegalAddress;
    }

    public ExternalAccount getRevenueAccount() {
        return revenueAccount;
    }

    public ExternalAccount getWriteoffAccount() {
        return writeoffAccount;
    }

    // аналог конструктора, сам выставит поля
    private void initializeBy(@NotNull IncomingReturnedInvoice document) {
        // Both accounts go through ExternalAccount.toExternal; the write-off account comes from
        // the native document's accountTo.
        revenueAccount = ExternalAccount.toExternal(document.getRevenueAccount());
        writeoffAccount = ExternalAccount.toExternal(document.getAccountTo());
        User supplier = document.getSupplier();
        // The native supplier is exported as the customer; without one, all four customer fields
        // stay null.
        if (supplier != null) {
            customerINN = supplier.getTaxpayerIdNumber();
            customerCode = supplier.getCode();
            customerName = supplier.getName();
            customerLegalAddress = supplier.getLegalAddress();
        }
        invoice = document.getInvoice();
        // обработка номера расходной и даты
        if (document.getOutgoingInvoiceId() != null) {
            // The id is looked up as an OUTGOING_INVOICE; any result that is not an
            // OutgoingInvoice, null included, is only logged, and the number and date keep their
            // null values.
            final AbstractDocument<?> _document = DocumentService.getDocument(DocumentType.OUTGOING_INVOICE, document.getOutgoingInvoiceId());
            if (_document != null && _document instanceof OutgoingInvoice) {
                final OutgoingInvoice outgoingInvoice = (OutgoingInvoice) _document;
                outgoingInvoiceNumber = outgoingInvoice.getDocumentNumber();
                outgoingInvoiceDate = outgoingInvoice.getDateIncoming();
            } else
                LOG.error.format("OutgoingInvoice is null or another type: %s", document.getOutgoingInvoiceId());
        }

        // Each native line is converted by ExternalIncomingReturnedInvoiceItem.toExternal and
        // appended, in order, to the inherited items list.
        for (IncomingReturnedInvoiceItem documentItem : document.getItems()) {
            ExternalIncomingReturnedInvoiceItem externalItem = ExternalIncomingReturnedInvoiceItem.toExternal(documentItem);
            items.add(externalItem);
        }

    }

    /**
     * Returns null without building anything when nativeDocument is not an
     * IncomingReturnedInvoice, and also when it is null, because instanceof is false for null.
     */
    @Nullable
    public static ExternalIncomingReturnedInvoice tryCreateDocument(@NotNull Header header, AbstractDocument<?> nativeDocument) {
        if (nativeDocument instanceof IncomingReturnedInvoice) {
            ExternalIncomingReturnedInvoice result = new ExternalIncomingReturnedInvoice(header);
            result.initializeBy((IncomingReturnedInvoice) nativeDocument);
            return result;
        }
        return null;
    }

    public String getOutgoingInvoiceNumber() {
        return outgoingInvoiceNumber;
    }

    public Date getOutgoingInvoiceDate() {
        return outgoingInvoiceDate;
    }
}
