/*
 * Carries a returned invoice between the internal ReturnedInvoice and its external transfer form,
 * in both directions. For export, tryCreateDocument builds a fresh object and initializeBy copies
 * the supplier, accounts, linked incoming invoice and items, with a cost for each item. For
 * import, fill reads the header from a CSV row. toInternal then reads those same fields through
 * the getters to resolve references and to update a matching ReturnedInvoice or create a new one.
 * The fields are the only state the two paths share, and each path writes a different subset of
 * them.
 */
package resto.transfer.documents;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.store.IncomingInvoice;
import resto.back.store.Product;
import resto.back.store.ProductSizeConstants;
import resto.back.store.ProductSizeStoreKey;
import resto.back.store.ReturnedInvoice;
import resto.back.store.ReturnedInvoiceItem;
import resto.back.store.Store;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.front.User;
import resto.transfer.documents.csv.ImportHelper;
import resto.transfer.documents.csv.ReturnedInvoiceField;
import resto.transfer.settings.DocumentResolvingConfig;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

@DataClass
public class ExternalReturnedInvoice extends ExternalDocument {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Set only on export, from the document's revenue account. Neither fill nor toInternal reads
     * it.
     */
    @DefaultNull
    ExternalAccount revenueAccount;

    /**
     * On export this holds the document's accountTo. On import, fill always builds one that holds
     * just a code, even when the column is blank. toInternal resolves it through the strategy and
     * passes the cafe's other-income account along with it.
     */
    @DefaultNull
    ExternalAccount writeoffAccount;

    /**
     * The customer fields are copied from the document's supplier on export and stay null when
     * there is no supplier. On import, only customerCode is read from the row, and it is the only
     * one toInternal uses, to resolve the supplier.
     */
    @DefaultNull
    private String customerINN;

    @DefaultNull
    private String customerCode;

    @DefaultNull
    private String customerName;

    @DefaultNull
    private String customerLegalAddress;

    /**
     * Copied from the internal document on export only.
     */
    @DefaultNull
    private String invoice;

    /**
     * The number and date identify the incoming invoice that this return is linked to. On export
     * they come from that invoice itself; on import they come from CSV columns.
     */
    @DefaultNull
    private String incomingInvoiceNumber;

    @DefaultNull
    private Date incomingInvoiceDate;

    public ExternalReturnedInvoice() {
        super(ExternalDocumentType.RETURNED_INVOICE);
    }

    public ExternalReturnedInvoice(@NotNull Header header) {
        super(ExternalDocumentType.RETURNED_INVOICE, header);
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

    /**
     * Called by tryCreateDocument on a new object, so items starts empty and each internal item
     * adds exactly one external item.
     */
    private void initializeBy(@NotNull ReturnedInvoice document) {
        revenueAccount = ExternalAccount.toExternal(document.getRevenueAccount());
        writeoffAccount = ExternalAccount.toExternal(document.getAccountTo());

        User supplier = document.getSupplier();
        if (supplier != null) {
            customerINN = supplier.getTaxpayerIdNumber();
            customerCode = supplier.getCode();
            customerName = supplier.getName();
            customerLegalAddress = supplier.getLegalAddress();
        }
        invoice = document.getInvoice();
        // If the id points at nothing, or at a document that is not an IncomingInvoice, an error
        // is logged and the number and date stay null. The export still goes on.
        if (document.getIncomingInvoiceId() != null) {
            AbstractDocument<?> abstractDocument = DocumentService.getDocument(DocumentType.INCOMING_INVOICE, document.getIncomingInvoiceId());
            if (abstractDocument == null || !(abstractDocument instanceof IncomingInvoice)) {
                LOG.error.format("IncomingInvoice is null or another type: %s", document.getIncomingInvoiceId());
            } else {
                IncomingInvoice incomingInvoice = (IncomingInvoice) abstractDocument;
                incomingInvoiceNumber = incomingInvoice.getDocumentNumber();
                incomingInvoiceDate = incomingInvoice.getDateIncoming();
            }
        }
        // Costs are keyed by item id. An item with no entry gets null from the map and falls
        // through to the evaluated cost below.
        Map<Guid, BigDecimal> docCosts = DocumentService.getDocumentItemsCosts(document.getId());
        for (ReturnedInvoiceItem documentItem : document.getItems()) {
            ExternalReturnedInvoiceItem externalItem = ExternalReturnedInvoiceItem.toExternal(documentItem);
            BigDecimal fullCost = docCosts.get(documentItem.getId());
            // A posted cost is used only when it is present and non-zero. For example, an entry of
            // 0 or a missing entry makes the item use the store's evaluated cost for the product
            // at the document date, with the default size and amount factor.
            if (!DecimalUtils.isNullOrZero(fullCost)) {
                externalItem.setFullCostPrices(fullCost);
            } else {
                ProductSizeStoreKey key = ProductSizeStoreKey.of(documentItem.getStore(), documentItem.getProduct(),
                        ProductSizeConstants.DEFAULT_PRODUCT_SIZE, ProductSizeConstants.DEFAULT_AMOUNT_FACTOR);
                externalItem.setCostPrices(ExternalStoreDocumentItem.getEvaluatedCost(key, document.getDateIncoming()));
            }
            items.add(externalItem);
        }
    }

    /**
     * Returns null for any document that is not a ReturnedInvoice, including a null doc, because
     * instanceof is false for null.
     */
    @Nullable
    public static ExternalReturnedInvoice tryCreateDocument(@NotNull Header header, AbstractDocument<?> doc) {
        if (doc instanceof ReturnedInvoice) {
            ExternalReturnedInvoice result = new ExternalReturnedInvoice(header);
            result.initializeBy((ReturnedInvoice)doc);
            return result;
        }
        return null;
    }

    public String getIncomingInvoiceNumber() {
        return incomingInvoiceNumber;
    }

    public Date getIncomingInvoiceDate() {
        return incomingInvoiceDate;
    }

    /**
     * super.fill runs first, so the values set here override whatever it filled in.
     */
    @Override
    public void fill(Properties row) {
        super.fill(row);
        
        Date date = ImportHelper.parseDate(row.getProperty(ReturnedInvoiceField.DATE.getName()));
        setDate(date);

        // Import never marks a document as deleted, so toInternal gives it the status PROCESSED or
        // NEW.
        setDeleted(false);
        // Only the text "True", in any letter case, counts as processed. Any other value, such as
        // "1" or a missing column, gives false.
        setProccessed("True".equalsIgnoreCase(row.getProperty(ReturnedInvoiceField.PROCESSED.getName())));
        setNumber(ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.NUMBER.getName())));
        setComment(ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.COMMENT.getName())));

        customerCode = ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.SUPPLIER_CODE.getName()));

        writeoffAccount = new ExternalAccount();
        writeoffAccount.setCode(ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.WRITEOFF_ACCOUNT_CODE.getName())));

        conceptionCode = ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.CONCEPTION_CODE.getName()));

        incomingInvoiceDate = ImportHelper.parseDate(row.getProperty(ReturnedInvoiceField.INCOMING_INVOICE_DATE.getName()));
        incomingInvoiceNumber = ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.INCOMING_INVOICE_NUMBER.getName()));
    }
    
    /**
     * A document that matches on supplier and config is reused. Its items are cleared and its
     * date, supplier, number and write-off account are overwritten, so importing again replaces
     * the document instead of adding to it. Otherwise a new ReturnedInvoice is built.
     */
    public static ReturnedInvoice toInternal(@NotNull ExternalReturnedInvoice externalDocument,
                                             @NotNull DocumentResolvingStrategy strategy,
                                             DocumentResolvingConfig config) {

        Date dateIncoming = externalDocument.getDate();
        String comment = externalDocument.getComment();

        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        String supplierCode = externalDocument.getCustomerCode(); 
        // The supplier is resolved from the customer code that fill read.
        User supplier = strategy.resolveSupplier(supplierCode, null);
        String documentNumber = externalDocument.getNumber();

        Account writeoffAccount = strategy.resolveAccount(externalDocument.getWriteoffAccount(),
                CafeSetup.getCafe().getAccounts().getOtherIncome());

        // Создаем или находим существующий документ
        ReturnedInvoice document = DocumentResolvingStrategy.findInvoice(ReturnedInvoice.class,
                externalDocument, supplier, null, config);
        if (document != null) {
            document.clearItems();
            document.setDateIncoming(dateIncoming);
            document.setSupplier(supplier);
            document.setDocumentNumber(documentNumber);
            document.setAccountTo(writeoffAccount);
        } else {
            document = new ReturnedInvoice(dateIncoming, supplier,
                    documentNumber, writeoffAccount, null, null, false);
        }

        // The lookup goes through a temporary ExternalInvoice header that holds the date and
        // number. If nothing is found, the link is not touched, so a reused document keeps its
        // earlier incomingInvoiceId.
        if (externalDocument.getIncomingInvoiceNumber() != null) {
            Header header = new Header(externalDocument.getIncomingInvoiceDate(),
                    externalDocument.getIncomingInvoiceNumber(), false, false, null, null);
            ExternalInvoice externalLinkedInvoice = new ExternalInvoice(header);
            IncomingInvoice linkedInvoice = DocumentResolvingStrategy.findInvoice(IncomingInvoice.class,
                    externalLinkedInvoice, null, null, config);
            if (linkedInvoice != null) {
                document.setIncomingInvoiceId(linkedInvoice.getId());
            }
        }

        // Deleted takes priority over processed. For example, deleted=true with processed=true
        // gives DELETED.
        document.setStatus(externalDocument.isDeleted() ? DocumentStatus.DELETED : (externalDocument.isProccessed() ? DocumentStatus.PROCESSED : DocumentStatus.NEW));
        document.setComment(comment);

        // Привязываем концепцию к документу
        String conceptionCode = externalDocument.getConceptionCode();
        // A null code leaves the conception as it is. A code that matches no conception throws
        // RestoException and stops the whole conversion.
        if (conceptionCode != null) {
            Conception conception = findConception(em, conceptionCode);
            if (conception == null) {
                throw RestoException.format("Conception with code '%s' is not found", conceptionCode);
            }
            document.setConception(conception);
        }

        // Заполняем позиции
        for (ExternalDocumentItem item : externalDocument.getItems()) {
            // The cast requires every item to be an ExternalReturnedInvoiceItem, as fill and
            // initializeBy produce.
            ExternalReturnedInvoiceItem returnedItem = (ExternalReturnedInvoiceItem) item;
            Product product = strategy.resolveProduct(returnedItem);
            Store store = strategy.resolveStore(returnedItem.getStoreCode(), null);

            BigDecimal sumWithNds = returnedItem.getSumWithNds();
            // The sum includes NDS. The percent must be set before
            // recomputeAndUpdatePriceWithoutNds, because that recompute works from it.
            ReturnedInvoiceItem invoiceItem = document.addItem(product, store, returnedItem.getAmount(), sumWithNds);
            invoiceItem.setNdsPercent(returnedItem.getNdsPercent());
            invoiceItem.recomputeAndUpdatePriceWithoutNds();
            // The producer is resolved for each item from the alcohol producer details in the row,
            // with the document number passed along.
            invoiceItem.setProducer(ProductProducerHelper.resolveProducerOfProduct(documentNumber,
                    product, returnedItem.getProducerJurPersonName(),
                    returnedItem.getProducerJurPersonInn(), returnedItem.getProducerJurPersonKpp(), returnedItem.getAlcoCategoryCode()));
        }
        return document;

    }

    /**
     * Scans every conception that is not deleted and returns the first one whose code matches
     * exactly, case included. Returns null when there is no match.
     */
    private static Conception findConception(EntityManager em, String code) {
        List<Conception> conceptions = em.getAllNotDeletedCopy(Conception.class);
        for (Conception conception : conceptions) {
            if (conception.getCode().equals(code)) {
                return conception;
            }
        }
        return null;
    }
}
