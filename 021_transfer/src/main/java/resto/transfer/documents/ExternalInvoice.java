/*
 * Carries an incoming invoice between the internal document model and the transfer format.
 * tryCreateDocument copies an internal invoice's header, supplier, staff and default store details
 * and converts each item. fill reads the header from a row of named columns and turns the
 * operation code into deleted and processed flags. toInternal goes the other way: it resolves
 * supplier, default store and staff through a resolving strategy, reuses a matching existing
 * invoice when one is found or creates one, then copies the header and rebuilds the items.
 */
package resto.transfer.documents;

import com.google.common.base.Objects;

import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentStatus;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.Store;
import resto.chain.corporation.JurPerson;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.User;
import resto.transfer.MappingConst;
import resto.transfer.documents.csv.ImportHelper;
import resto.transfer.documents.csv.IncomingInvoiceField;
import resto.transfer.settings.DocumentResolvingConfig;
import resto.utils.DateUtils;

@DataClass
public class ExternalInvoice extends ExternalDocument {

    @DefaultNull
    private String incomingNumber;
    @DefaultNull
    private Date incomingDate;
    @DefaultNull
    private String jurPersonName;
    /**
     * The supplier fields are descriptive copies; toInternal resolves the supplier only from its
     * code and INN.
     */
    @DefaultNull
    private String supplierINN;
    @DefaultNull
    private String supplierCode;
    @DefaultNull
    private String supplierName;
    @DefaultNull
    private String supplierLegalAddress;
    /**
     * toInternal looks up the employee by staffCode alone; staffName is not read there.
     */
    @DefaultNull
    private String staffCode;
    @DefaultNull
    private String staffName;
    @DefaultNull
    private String invoice;
    /**
     * The default store fields have no setters and are filled only by initializeHeader; toInternal
     * hands them, with the items, to the strategy to pick the store.
     */
    private String defaultStoreCode;
    private String defaultStoreName;
    /**
     * Code and name of the store the supplier stands for, filled only when the supplier is marked
     * as representing a store.
     */
    @DefaultNull
    private String supplierStoreCode;
    @DefaultNull
    private String supplierStoreName;
    @DefaultNull
    private String transportInvoiceNumber;
    @DefaultNull
    @Nullable
    private Date dueDate;
    @DefaultNull
    @Nullable
    private Date paymentDate;
    @DefaultNull
    @Nullable
    private Boolean deliveryOnTime;
    @DefaultNull
    @Nullable
    private Boolean matchesToTheOrder;

    /**
     * Builds an instance with no header; the document type is still fixed to incoming invoice.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public ExternalInvoice(){
        super(ExternalDocumentType.INCOMING_INVOICE);
    }

    public ExternalInvoice(@NotNull Header header) {
        super(ExternalDocumentType.INCOMING_INVOICE, header);
    }

    public String getIncomingNumber() {
        return incomingNumber;
    }

    public void setIncomingNumber(String incomingNumber) {
        this.incomingNumber = incomingNumber;
    }

    public Date getIncomingDate() {
        return incomingDate;
    }

    public void setIncomingDate(Date incomingDate) {
        this.incomingDate = DateUtils.copyDate(incomingDate);
    }

    public String getJurPersonName() {
        return jurPersonName;
    }

    public void setJurPersonName(String jurPersonName) {
        this.jurPersonName = jurPersonName;
    }

    public String getSupplierINN() {
        return supplierINN;
    }

    public void setSupplierINN(String supplierINN) {
        this.supplierINN = supplierINN;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getSupplierLegalAddress() {
        return supplierLegalAddress;
    }

    public void setSupplierLegalAddress(String supplierLegalAddress) {
        this.supplierLegalAddress = supplierLegalAddress;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getDefaultStoreCode() {
        return defaultStoreCode;
    }

    public String getDefaultStoreName() {
        return defaultStoreName;
    }

    public String getTransportInvoiceNumber() {
        return transportInvoiceNumber;
    }

    public void setTransportInvoiceNumber(String transportInvoiceNumber) {
        this.transportInvoiceNumber = transportInvoiceNumber;
    }

    /** Срок оплаты */
    @Nullable
    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(@Nullable Date dueDate) {
        this.dueDate = DateUtils.copyDate(dueDate);
    }

    /** Плановая дата оплаты */
    @Nullable
    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(@Nullable Date paymentDate) {
        this.paymentDate = DateUtils.copyDate(paymentDate);
    }

    @Nullable
    public Boolean isDeliveryOnTime() {
        return deliveryOnTime;
    }

    public void setDeliveryOnTime(@Nullable Boolean deliveryOnTime) {
        this.deliveryOnTime = deliveryOnTime;
    }

    @Nullable
    public Boolean isMatchesToTheOrder() {
        return matchesToTheOrder;
    }

    public void setMatchesToTheOrder(@Nullable Boolean matchesToTheOrder) {
        this.matchesToTheOrder = matchesToTheOrder;
    }

    /**
     * Header first, then one transfer item per internal item in source order; only appends, so it
     * expects an empty item list.
     */
    private void initializeBy(@NotNull IncomingInvoice document) {
        initializeHeader(document);
        for (IncomingInvoiceItem documentItem : document.getItems()) {
            items.add(ExternalInvoiceItem.toExternal(documentItem));
        }
    }

    /**
     * Besides the shared header, copies the transport number, due and planned payment dates and
     * the two delivery flags, which the parameter overload does not take.
     */
    public void initializeHeader(@NotNull IncomingInvoice document) {
        initializeHeader(document.getIncomingDocumentNumber(), document.getIncomingDate()
                , document.getInvoice(), document.getSupplier(), document.getEmployeePassToAccount(), document.getDefaultStore());
        transportInvoiceNumber = document.getTransportInvoiceNumber();
        dueDate = document.getDueDate();
        paymentDate = document.getManualPaymentDate();
        deliveryOnTime = document.isDeliveryOnTime();
        matchesToTheOrder = document.isMatchesToTheOrder();
    }

    /**
     * Returns null for any other document type.
     */
    @Nullable
    public static ExternalInvoice tryCreateDocument(@NotNull Header header, AbstractDocument<?> doc) {
        if (doc instanceof IncomingInvoice) {
            ExternalInvoice result = new ExternalInvoice(header);
            result.initializeBy((IncomingInvoice) doc);
            return result;
        }
        return null;
    }

    @NotNull
    public static IncomingInvoice toInternal(@NotNull ExternalInvoice externalInvoice, @NotNull DocumentResolvingStrategy strategy, DocumentResolvingConfig config) {
        // Supplier and default store are resolved first because findInvoice needs them to look for
        // an invoice that already matches this source.
        User supplier = strategy.resolveSupplier(externalInvoice.getSupplierCode(), externalInvoice.getSupplierINN());
        Store defaultStore = strategy.getDefaultStore(externalInvoice.defaultStoreCode, externalInvoice.defaultStoreName, externalInvoice.items);

        IncomingInvoice invoice = DocumentResolvingStrategy.findInvoice(IncomingInvoice.class
                , externalInvoice, supplier, defaultStore, config);
        // A found invoice has its items cleared, so the import replaces them rather than adding to
        // the old ones; date and supplier are set again below for that case too.
        if (invoice == null) {
            invoice = new IncomingInvoice(externalInvoice.getDate(), supplier, externalInvoice.getNumber());
        } else {
            invoice.clearItems();
        }
        invoice.setDateIncoming(externalInvoice.getDate());
        invoice.setSupplier(supplier);
        // An empty comment leaves an existing invoice's comment as it was.
        if (StringUtils.hasText(externalInvoice.comment)) {
            invoice.setComment(externalInvoice.comment);
        }
        invoice.setDefaultStore(defaultStore);
        // Deleted takes precedence: deleted and processed together give DELETED, processed alone
        // gives PROCESSED, neither gives NEW.
        invoice.setStatus(externalInvoice.isDeleted() ? DocumentStatus.DELETED : externalInvoice.isProccessed() ? DocumentStatus.PROCESSED : DocumentStatus.NEW);

        invoice.setIncomingDocumentNumber(externalInvoice.incomingNumber);
        invoice.setIncomingDate(externalInvoice.incomingDate);
        invoice.setInvoice(externalInvoice.invoice);
        invoice.setDueDate(externalInvoice.dueDate);
        invoice.setManualPaymentDate(externalInvoice.paymentDate);

        // When no user is resolved from the staff code, an existing invoice keeps its previous
        // employee.
        User staff = strategy.resolveUser(externalInvoice.staffCode, null, null);
        if (staff != null)
            invoice.setEmployeePassToAccount(staff);

        invoice.setConception(MappingConst.findConceptionByCode(externalInvoice.getConceptionCode()));
        invoice.setTransportInvoiceNumber(externalInvoice.transportInvoiceNumber);
        // Items of any other type are skipped; each converted item receives the invoice and
        // strategy for its own lookups.
        for(ExternalDocumentItem item: externalInvoice.items) {
            if(item instanceof ExternalInvoiceItem) {
                ExternalInvoiceItem invoiceItem = (ExternalInvoiceItem) item;
                invoice.addItem(invoiceItem.toInternal(invoice, strategy));
            }
        }
        return invoice;
    }

    @Override
    public void fill(Properties row) {
        super.fill(row);
        String operation = ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.OPERATION.getName(), ""));

        boolean deleted = false, processed = true;
        if (StringUtils.hasText(operation)) {
            if (Objects.equal("1", operation)) {
                deleted = true;
                processed = false;
            } else if (Objects.equal("2", operation)) {
                deleted = false;
                processed = false;
            } else if (Objects.equal("3", operation)) {
                deleted = false;
                processed = true;
            }
        } else if ("False".equalsIgnoreCase(row.getProperty(IncomingInvoiceField.PROCESSED.getName()))) {
            processed = false;
        }

        // Document, due and payment dates go through ImportHelper.parseDate, with an empty string
        // when the column is missing.
        setDate(ImportHelper.parseDate(row.getProperty(IncomingInvoiceField.DATE.getName(), "")));
        setDueDate(ImportHelper.parseDate(row.getProperty(IncomingInvoiceField.DUE_DATE.getName(), "")));
        setPaymentDate(ImportHelper.parseDate(row.getProperty(IncomingInvoiceField.PAYMENT_DATE.getName(), "")));
        setDeleted(deleted);
        setProccessed(processed);
        try {
            // The incoming date is parsed with DateUtils.DATE_FORMAT instead and set only when the
            // column has text; a malformed value raises ParseException, rethrown below as a
            // RuntimeException.
            String incomingDateStr = ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.INCOMING_DATE.getName(), ""));
            if (StringUtils.hasText(incomingDateStr))
                setIncomingDate(DateUtils.DATE_FORMAT.parse(incomingDateStr));
            setInvoice(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.INVOICE.getName(), "")));
            setIncomingNumber(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.INCOMING_NUMBER.getName(), "")));

            // Read without a default, unlike the fields around it, so safeTrim receives null when
            // the column is missing; the transport number below is read the same way.
            setSupplierCode(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.SUPPLIER_CODE.getName())));
            setSupplierINN(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.SUPPLIER_INN.getName(), "")));
            setStaffCode(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.STAFF_CODE.getName(), "")));

            setTransportInvoiceNumber(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.TRANSPORT_INVOICE_NUMBER.getName())));

        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Number, date and invoice are overwritten even when null; each other group of fields is left
     * as it was when its argument is null.
     */
    public void initializeHeader(@Nullable String documentIncomingNumber, @Nullable Date documentIncomingDate,
                                 @Nullable String documentInvoice, @Nullable User supplier, @Nullable User employeePassToAccount,
                                 @Nullable Store defaultStore) {
        this.incomingNumber = documentIncomingNumber;
        this.incomingDate = DateUtils.copyDate(documentIncomingDate);
        this.invoice = documentInvoice;
        if (supplier != null) {
            this.supplierINN = supplier.getTaxpayerIdNumber();
            this.supplierCode = supplier.getCode();
            this.supplierName = supplier.getName();
            this.supplierLegalAddress = supplier.getLegalAddress();
            // For a supplier that stands for a store, that store's code and name are recorded; if
            // the supplier has no INN, the INN of the nearest legal entity above the store's
            // department is used instead.
            if (supplier.isRepresentsStore()) {
                Store store = findStoreByRepresentativeSupplier(supplier);
                if (store != null) {
                    supplierStoreCode = store.getCode();
                    supplierStoreName = store.getName();
                    if (!StringUtils.hasText(supplierINN)) {
                        JurPerson jurPerson = store.getDepartment().getParentOfType(JurPerson.class);
                        if (jurPerson != null) {
                            supplierINN = jurPerson.getInn();
                        }
                    }
                }
            }
        }
        if (employeePassToAccount != null) {
            this.staffCode = employeePassToAccount.getCode();
            this.staffName = employeePassToAccount.getName();
        }

        if (defaultStore != null) {
            defaultStoreCode = defaultStore.getCode();
            defaultStoreName = defaultStore.getName();
            // The legal entity name comes from the default store's department, not from the
            // supplier.
            jurPersonName = defaultStore.getDepartment().getJurPerson().getName();
        }
    }
}
