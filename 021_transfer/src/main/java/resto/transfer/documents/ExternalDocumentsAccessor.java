/*
 * Moves store documents between the back office and their external form, in both directions. For
 * export, getDocumentsBy handles each type in the filter: some types go to their own converter
 * classes, and the rest go through DocumentService list records that are loaded, checked against
 * the filter and converted one by one. The combined list is then sorted by date and number. For
 * import, importDocuments converts incoming, outgoing and returned invoices into internal
 * documents using one shared DocumentResolvingStrategy, and saves them only after every document
 * has converted. importIncomingAndOutcomingInvoice can also mirror an incoming invoice into a
 * same-day outgoing one. updateDocumentsStatus finds the stored invoices that match each external
 * one and brings their deleted or processed status into line with it.
 */
package resto.transfer.documents;

import com.eekboom.utils.Strings;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Seconds;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.documents.AbstractDocument;
import resto.back.documents.AbstractDocumentListRecord;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.documents.DocumentsDao;
import resto.back.documents.ProcessableDocument;
import resto.back.pricing.PricingParameters;
import resto.back.pricing.VatValueSource;
import resto.back.store.AbstractInvoiceDocument;
import resto.back.store.AbstractStoreDocument;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.OutgoingInvoice;
import resto.back.store.OutgoingInvoiceItem;
import resto.back.store.Product;
import resto.back.store.ProductSizeConstants;
import resto.back.store.ReturnedInvoice;
import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.RoundMode;
import resto.chain.menu.RoundRule;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.Transactional;
import resto.db.XMLConverter;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.transfer.dao.TransferDao;
import resto.transfer.documents.orders.ExternalOrdersDocument;
import resto.transfer.documents.time.ExternalEmployeeTimeSheetDocument;
import resto.transfer.settings.DocumentResolvingConfig;
import resto.transfer.settings.DocumentResolvingType;
import resto.transfer.settings.DocumentResolvingTypeSet;
import resto.transfer.settings.MappingConfig;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;
import resto.utils.profiling.Profiler;

public class ExternalDocumentsAccessor {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Rounds mathematically to a step of 0.01. It is used only in the pricing parameters of
     * outgoing invoices built from incoming ones.
     */
    private static final RoundRule DEFAULT_ROUND_RULE = new RoundRule(RoundMode.MATH, new BigDecimal("0.01"));
    /**
     * Orders documents by date and then by number. A null date counts as DateUtils.MIN_DATE, so
     * undated documents come first, and a null number counts as an empty string. Numbers use
     * natural order, so "A9" sorts before "A10" even though plain string order would put it after.
     */
    private static final Comparator<ExternalDocument> DOCUMENT_COMPARATOR = (d1, d2) -> {
        final Date date1 = d1.getDate() != null ? d1.getDate() : DateUtils.MIN_DATE;
        final Date date2 = d2.getDate() != null ? d2.getDate() : DateUtils.MIN_DATE;

        final String number1 = MoreObjects.firstNonNull(d1.getNumber(), "");
        final String number2 = MoreObjects.firstNonNull(d2.getNumber(), "");

        return ComparisonChain.start().compare(date1, date2).compare(number1, number2, Strings.getNaturalComparator()).result();
    };

    /**
     * Collects documents for every type in the filter into one list, then sorts it with
     * DOCUMENT_COMPARATOR. The result therefore mixes types in date order rather than grouping
     * them by type.
     */
    @NotNull
    public static List<ExternalDocument> getDocumentsBy(@NotNull DocumentExportFilter filter) {
        List<ExternalDocument> docs = Lists.newArrayList();
        for (ExternalDocumentType type : filter.getTypes()) {
            // A separate profiler is created for each type, so each branch is timed on its own.
            Profiler profiler = new Profiler(String.format("ExternalDocumentsAccessor.getDocumentsBy(%s)", type));
            long start = profiler.begin();
            switch (type) {
                case PROFIT_TAKING_DOCUMENT: {
                    docs.addAll(ExternalProfitTaking.getByFilter(filter));
                    break;
                }
                case CASH_FLOW: {
                    docs.addAll(ExternalCashFlow.getByFilter(filter));
                    break;
                }
                case EMPLOYEE_TIME_ACCOUNTING: {
                    docs.addAll(ExternalEmployeeTimeSheetDocument.getByFilter(filter));
                    break;
                }
                case EMPLOYEE_TIME_ACCOUNTING_WITH_DAYS_NIGHTS_AND_OTHER_GROUPING: {
                    docs.addAll(ExternalEmployeeTimeSheetDocument.exportAttendancesForCom(filter));
                    break;
                }
                case SESSION_ORDERS: {
                    docs.addAll(ExternalOrdersDocument.getByFilter(filter));
                    break;
                }
                case SALES_DOCUMENT: {
                    docs.addAll(ExternalSaleDocument.getByFilter(filter));
                    break;
                }
                case WRITEOFF_DOCUMENT: {
                    docs.addAll(ExternalWriteoff.getByFilter(filter));
                    break;
                }
                // Every type without its own branch is read through its native DocumentType. The
                // records come from the filter's date range and from the departments that the
                // filter names, including stores. Each record is then converted by
                // getExternalDocuments.
                default: {
                    DocumentType internalType = type.getNativeType();
                    Set<DepartmentEntity> filterDepartments = filter.getDepartmentsFilterIncludingStores();

                    List<AbstractDocumentListRecord> items =
                            DocumentService.getIncomingDocumentsRecordsByDepartments(
                                    filter.getDateFrom(), filter.getDateTo(), internalType, filterDepartments);
                    docs.addAll(getExternalDocuments(items, filter));
                    break;
                }
            }
            profiler.end(start);
        }

        // The sort runs once, after all types are collected, so the ordering applies across types.
        Collections.sort(docs, DOCUMENT_COMPARATOR);

        return docs;
    }

    /**
     * Turns list records into external documents. Deleted records are skipped, and records whose
     * document cannot be loaded, is not a store document, or fails the filter are left out.
     */
    @NotNull
    private static List<ExternalDocument> getExternalDocuments(@NotNull List<AbstractDocumentListRecord> records, @NotNull DocumentExportFilter filter) {
        // Empty input returns an immutable empty list. The only caller here just passes it to
        // addAll.
        if (records.isEmpty()) {
            return Collections.emptyList();
        }

        List<ExternalDocument> docs = Lists.newArrayList();

        for (AbstractDocumentListRecord record : records) {
            // Exclude removed.
            if (record.isDeleted()) {
                continue;
            }

            // Null here means the document was not loaded or was not accepted by
            // tryCreateDocumentByType.
            ExternalDocument document = tryCreateExternalDocumentFor(filter, record);

            if (document != null) {
                docs.add(document);
            }
        }

        return docs;
    }

    @Nullable
    private static ExternalDocument tryCreateExternalDocumentFor(@NotNull DocumentExportFilter filter, @NotNull AbstractDocumentListRecord record) {
        // Loads the full document by type and id, because the converters need more than the list
        // record carries.
        final AbstractDocument<?> abstractDocument = DocumentService.getDocument(record.getType(), record.getDocumentID());

        if (abstractDocument != null) {
            // The header is built from the loaded document and handed to whichever converter
            // matches the record type.
            final ExternalDocument.Header header = new ExternalDocument.Header(abstractDocument);
            return tryCreateDocumentByType(record.getType(), header, abstractDocument, filter);
        }

        return null;
    }

    @Nullable
    private static ExternalDocument tryCreateDocumentByType(@NotNull DocumentType documentType,
                                                            @NotNull ExternalDocument.Header header,
                                                            @NotNull AbstractDocument<?> doc,
                                                            @NotNull DocumentExportFilter filter) {

        // The switch runs only for store documents that the filter accepts. So the exception below
        // is thrown only when an accepted store document has a type with no converter here;
        // everything else yields null.
        if (doc instanceof AbstractStoreDocument && filter.isSatisfiedBy(documentType, (AbstractStoreDocument) doc)) {

            switch(documentType) {
                case INCOMING_INVOICE:
                    return ExternalInvoice.tryCreateDocument(header, doc);
                case OUTGOING_INVOICE:
                    return ExternalOutgoingInvoice.tryCreateDocument(header, doc);
                case SALES_DOCUMENT:
                    return ExternalSaleDocument.tryCreateDocument(header, doc, null);
                case PRODUCTION_DOCUMENT:
                    return ExternalProduction.tryCreateDocument(header, doc);
                case TRANSFORMATION_DOCUMENT:
                    return ExternalTransformation.tryCreateDocument(header, doc);
                case INTERNAL_TRANSFER:
                    return ExternalInternalTransfer.tryCreateDocument(header, doc);
                case WRITEOFF_DOCUMENT:
                    return ExternalWriteoff.tryCreateDocument(header, doc);
                case INCOMING_INVENTORY:
                    return ExternalInventory.tryCreateDocument(header, doc);
                case RETURNED_INVOICE:
                    return ExternalReturnedInvoice.tryCreateDocument(header, doc);
                case INCOMING_RETURNED_INVOICE:
                    return ExternalIncomingReturnedInvoice.tryCreateDocument(header, doc);
                case INCOMING_SERVICE:
                    return ExternalIncomingService.tryCreateDocument(header, doc);
                case OUTGOING_SERVICE:
                    return ExternalOutgoingService.tryCreateDocument(header, doc);
                case DISASSEMBLE_DOCUMENT:
                    return ExternalDisassembleDocument.tryCreateDocument(header, doc);
                default:
                    throw RestoException.format("Unexpected type of document: %s", documentType);
            }
        }

        return null;
    }

    /**
     * @deprecated Use {@code importDocuments(,, Set<DocumentResolvingType>)} instead
     */
    @Deprecated
    public static void importDocuments(@NotNull Collection<ExternalDocument> externalDocuments,
                                       @Nullable Conception conception,
                                       boolean findByNumberOnly) {
        // The warning is logged on every call.
        LOG.warn.format("ExternalDocumentsAccessor.importDocuments(..., boolean) is DEPRECATED.");
        // True maps to the find-by-number-only set and false to the USE_CONFIG set. Neither is
        // null, so getResolvingConfig always builds an explicit DocumentResolvingConfig on this
        // path instead of reading MappingConfig.
        importDocuments(externalDocuments, conception, findByNumberOnly ?
                DocumentResolvingTypeSet.FIND_BY_NUMBER_ONLY.get() :
                DocumentResolvingTypeSet.USE_CONFIG.get());
    }

    /**
     * Converts every external document first and saves afterwards. An unsupported type throws
     * while converting, before this method has called saveOrUpdateDocument for any document in the
     * batch.
     */
    @Transactional
    public static void importDocuments(@NotNull Collection<ExternalDocument> externalDocuments,
                                       @Nullable Conception conception,
                                       @Nullable Set<DocumentResolvingType> resolvingTypes) {
        // One strategy for the given conception is shared by every document in the batch.
        DocumentResolvingStrategy strategy = new DocumentResolvingStrategy(conception);

        List<ProcessableDocument<?>> documentToUpdate = Lists.newArrayList();

        for (ExternalDocument externalDocument : externalDocuments) {
            // For documents that have a native type, the external date is replaced by the
            // processing date that DocumentService derives from the document's day and date-time.
            // Documents without a native type keep their date.
            if (externalDocument.getType().getNativeType() != null) {
                final LocalDateTime dateTime =
                        DocumentService.getDocumentProcessingDate(externalDocument.getType().getNativeType(), new LocalDate(externalDocument.getDate()), new LocalDateTime(externalDocument.getDate()));
                externalDocument.setDate(dateTime.toDate());
            }
            // Only incoming, outgoing and returned invoices can be imported. Each uses the
            // resolving config for its own internal invoice class.
            if (externalDocument instanceof ExternalInvoice) {
                documentToUpdate.add(ExternalInvoice.toInternal((ExternalInvoice) externalDocument, strategy,
                        getResolvingConfig(resolvingTypes, IncomingInvoice.class)));
            } else if (externalDocument instanceof ExternalOutgoingInvoice) {
                documentToUpdate.add(ExternalOutgoingInvoice.toInternal((ExternalOutgoingInvoice) externalDocument, strategy,
                        getResolvingConfig(resolvingTypes, OutgoingInvoice.class)));
            } else if (externalDocument instanceof ExternalReturnedInvoice) {
                ExternalReturnedInvoice document = (ExternalReturnedInvoice) externalDocument;
                DocumentResolvingConfig resolvingConfig = getResolvingConfig(resolvingTypes, ReturnedInvoice.class);
                ReturnedInvoice returnedInvoice = ExternalReturnedInvoice.toInternal(document, strategy, resolvingConfig);
                documentToUpdate.add(returnedInvoice);
            } else {
                // Throws a localized message that names the unsupported type. Documents converted
                // earlier in this loop are not saved.
                throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.ImportDocument_NotSupported), externalDocument.getType()));
            }
        }

        // Saving happens in the order the documents were converted.
        for (ProcessableDocument<?> document : documentToUpdate) {
            DocumentService.saveOrUpdateDocument(document, null);
        }
    }

    /**
     * A null set means the resolving strategy configured in MappingConfig for this invoice class
     * is used. Any other set, even an empty one, is wrapped in a new DocumentResolvingConfig.
     */
    private static DocumentResolvingConfig getResolvingConfig(@Nullable Set<DocumentResolvingType> resolvingTypes, Class<? extends AbstractInvoiceDocument<?>> invoiceClass) {
        return (resolvingTypes == null) ? MappingConfig.INSTANCE.getDocumentStrategy(invoiceClass) : new DocumentResolvingConfig(resolvingTypes, invoiceClass);
    }

    /**
     * Imports an incoming invoice with the configured resolving strategy and no conception. When
     * customerCode has text, it also builds an outgoing invoice from the converted incoming one.
     * The incoming invoice is saved first and the outgoing one second. A null or blank customer
     * code imports only the incoming invoice.
     */
    public static void importIncomingAndOutcomingInvoice(@NotNull ExternalInvoice externalInvoice,
                                                         @Nullable String customerCode,
                                                         @Nullable String revenueAccountCode,
                                                         @Nullable String writeoffAccountCode) {

        DocumentResolvingStrategy strategy = new DocumentResolvingStrategy(null);
        List<ProcessableDocument<?>> documentToUpdate = Lists.newArrayList();

        IncomingInvoice invoice = ExternalInvoice.toInternal(externalInvoice, strategy,
                MappingConfig.INSTANCE.getDocumentStrategy(IncomingInvoice.class));
        documentToUpdate.add(invoice);

        if (StringUtils.hasText(customerCode)) {
            documentToUpdate.add(createOutgoingInvoice(invoice, strategy, customerCode, revenueAccountCode, writeoffAccountCode));
        }

        for (ProcessableDocument<?> document : documentToUpdate) {
            DocumentService.saveOrUpdateDocument(document, null);
        }

    }

    /**
     * Builds the outgoing counterpart of an incoming invoice, reusing an earlier counterpart from
     * the same day when one is found. Its items, VAT, status and conception all come from the
     * incoming invoice.
     */
    @NotNull
    private static OutgoingInvoice createOutgoingInvoice(@NotNull IncomingInvoice incomingInvoice,
                                                         @NotNull DocumentResolvingStrategy strategy,
                                                         @NotNull String customerCode,
                                                         @Nullable String revenueAccountCode,
                                                         @Nullable String writeoffAccountCode) {

        // A blank account code falls back to the default revenue or write-off account for outgoing
        // invoices.
        Account revenueAccount = StringUtils.hasText(revenueAccountCode) ?
                DocumentResolvingStrategy.resolveAccountByCode(revenueAccountCode) :
                ExternalOutgoingInvoice.getDefaultRevenuesAccount();
        Account writeoffAccount = StringUtils.hasText(writeoffAccountCode) ?
                DocumentResolvingStrategy.resolveAccountByCode(writeoffAccountCode) :
                ExternalOutgoingInvoice.getDefaultWriteoffAccount();

        // Stays null unless an earlier counterpart is found, which decides below whether to create
        // or reuse.
        OutgoingInvoice res = null;

        // find an outgoing invoice of the same day already created from this incoming invoice
        final DateTime startDay = new LocalDate(incomingInvoice.getDateIncoming()).toDateTimeAtStartOfDay();
        // Searches outgoing invoices from the start of the incoming invoice's day, inclusive, up
        // to the next day's start, exclusive. A match must be non-deleted and have a comment
        // containing "№", the incoming number and a comma. For number 15 that is "№15,", so a
        // comment holding "№150," does not match.
        final Collection<OutgoingInvoice> invoices = RestoServiceLocator.get(DocumentsDao.class).getDocumentsReadOnly(
                OutgoingInvoice.class, IntervalCriteria.betweenIncludingLower(startDay.toDate(), startDay.plusDays(1).toDate()));
        for (OutgoingInvoice currentInvoice : invoices) {
            if (StringUtils.hasText(currentInvoice.getComment()) &&
                    currentInvoice.getStatus() != DocumentStatus.DELETED &&
                    currentInvoice.getComment().contains("№" + incomingInvoice.getDocumentNumber() + ",")) {

                // The first match is deep-cloned, so the changes below are made on a copy of the
                // read-only instance rather than on it.
                res = XMLConverter.INSTANCE.deepClone(currentInvoice, false);
                break;
            }
        }

        // Расходная накладная датируется на 1 сек позже приходной
        final Date outgoingDate = new LocalDate(incomingInvoice.getDateIncoming())
                .toLocalDateTime(new LocalTime(incomingInvoice.getDateIncoming()).plus(Seconds.ONE)).toDate();

        // The customer is resolved by code only, with no INN.
        User customer = strategy.resolveSupplier(customerCode, null);

        // A new invoice starts with an empty number so that a number is generated below. It is
        // dated one second after the incoming time: 10:15:00 gives 10:15:01 on the same day.
        if (res == null) {
            res = new OutgoingInvoice(outgoingDate, "", customer,
                    writeoffAccount, revenueAccount, incomingInvoice.getDefaultStore());
        } else {
            res.setDateIncoming(outgoingDate);
            res.setSupplier(customer);
            res.setRevenueAccount(revenueAccount);
            res.setAccountTo(writeoffAccount);
            res.setDefaultStore(incomingInvoice.getDefaultStore());
            res.clearItems();
        }

        // A number is generated only when none exists, so a reused invoice keeps the number it
        // already had.
        if (!StringUtils.hasText(res.getDocumentNumber())) {
            res.setDocumentNumber(DocumentService.getDocumentNumberManager().generateNew(res));
        }

        // The comment is the localized "powered by" text with the incoming number, followed by the
        // formatted incoming date. This is the text the same-day search above looks for.
        res.setComment(String.format(
                LocalizationUtil.getMessage(RestoServerResources.PoweredByInvoice),
                incomingInvoice.getDocumentNumber()) + DateUtils.DATE_FORMAT.format(incomingInvoice.getDateIncoming())
        );
        res.setStatus(incomingInvoice.getStatus());
        res.setConception(incomingInvoice.getConception());

        // The hash set drops products that appear on several items, so pricing receives each
        // product once.
        Set<Product> products = Sets.newHashSet();

        for (IncomingInvoiceItem item : incomingInvoice.getItems()) {
            // Each item keeps the incoming line number, product, store, price, amount, sum, units
            // and container, with the default product size and amount factor.
            OutgoingInvoiceItem temp = new OutgoingInvoiceItem(
                    res, item.getNum(), item.getProduct(), ProductSizeConstants.DEFAULT_PRODUCT_SIZE,
                    ProductSizeConstants.DEFAULT_AMOUNT_FACTOR, item.getStore(), item.getPrice(),
                    item.getAmount(), item.getSum(), item.getPriceUnit(), item.getAmountUnit(), item.getContainerId(), null
            );
            // The VAT percent is copied first because the price without VAT is recomputed from it.
            temp.setNdsPercent(item.getNdsPercent());
            temp.recomputeAndUpdatePriceWithoutNds();
            res.addItem(temp);
            products.add(item.getProduct());
        }

        // Pricing uses no markup, the outgoing invoice's date, the 0.01 rounding rule, a custom
        // VAT source, and only the products on this invoice.
        final PricingParameters pricingParameters = new PricingParameters();
        pricingParameters.setCustomMarkupPercent(BigDecimal.ZERO);
        pricingParameters.setDate(res.getDateIncoming());
        pricingParameters.setRoundRule(DEFAULT_ROUND_RULE);
        pricingParameters.setNdsSource(VatValueSource.CUSTOM);
        pricingParameters.setProducts(products);
        res.setPricingParameters(pricingParameters);

        res.setRecalculateSumByCost(true);

        return res;
    }

    /**
     * Synchronizes the status of stored invoices with incoming or outgoing external invoices. Any
     * other type throws before anything is saved. Every matched document is saved, whether or not
     * its status changed.
     */
    public static void updateDocumentsStatus(@NotNull Collection<ExternalDocument> externalDocuments,
                                             @Nullable Conception conception) {

        DocumentResolvingStrategy strategy = new DocumentResolvingStrategy(conception);

        // a collection for update
        List<ProcessableDocument<?>> documentToUpdate = Lists.newArrayList();

        for (ExternalDocument externalDocument : externalDocuments) {
            if (externalDocument instanceof ExternalInvoice) {
                ExternalInvoice externalInvoice = (ExternalInvoice) externalDocument;
                // The supplier and default store are resolved from the external codes, INN, name
                // and items, and are used only as lookup keys. Outgoing invoices resolve the
                // customer through the same supplier lookup.
                documentToUpdate.addAll(findAndUpdateStatus(IncomingInvoice.class, externalDocument,
                        strategy.tryResolveSupplier(externalInvoice.getSupplierCode(), externalInvoice.getSupplierINN()),
                        strategy.getDefaultStore(externalInvoice.getDefaultStoreCode(),
                                externalInvoice.getDefaultStoreName(), externalInvoice.getItems())));
            } else if (externalDocument instanceof ExternalOutgoingInvoice) {
                ExternalOutgoingInvoice externalInvoice = (ExternalOutgoingInvoice) externalDocument;
                documentToUpdate.addAll(findAndUpdateStatus(OutgoingInvoice.class, externalDocument,
                        strategy.tryResolveSupplier(externalInvoice.getCustomerCode(), externalInvoice.getCustomerINN()),
                        strategy.getDefaultStore(externalInvoice.getDefaultStoreCode(),
                                externalInvoice.getDefaultStoreName(), externalInvoice.getItems())));
            } else {
                // Throws a localized message naming the type that cannot be updated.
                throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.UpdatingADocument_NotSupported),
                        externalDocument.getType()));
            }
        }

        // Saving starts only after every external document has been matched.
        for (ProcessableDocument<?> document : documentToUpdate) {
            DocumentService.saveOrUpdateDocument(document, null);
        }
    }

    /**
     * Return the found related documents with their status synchronized to the external document.
     */
    @Nullable
    private static <T extends AbstractInvoiceDocument<?>> Collection<T> findAndUpdateStatus(
            @NotNull Class<T> cls, @NotNull ExternalDocument externalDocument, @Nullable User supplier, @Nullable Store store) {

        final LocalDate documentDate = externalDocument.getDate() != null
                ? new LocalDate(externalDocument.getDate()) : null;

        // Several stored invoices can match one external document, and every match is updated.
        Collection<T> result = RestoServiceLocator.get(TransferDao.class)
                .getInvoiceDocuments(cls, externalDocument.getNumber(), documentDate, supplier, store);

        for (T document : result) {
            // The deleted flag takes priority; when it is set, the processed flag is ignored.
            if (externalDocument.isDeleted()) {
                if (document.getStatus() != DocumentStatus.DELETED) {
                    document.setStatus(DocumentStatus.DELETED);
                }
            } else {
                // The status changes only when the processed flags disagree. For example, an
                // invoice already DELETED whose external copy is neither deleted nor processed
                // stays DELETED, because false equals false. An external processed flag moves any
                // other status to PROCESSED.
                boolean isDocumentProcessed = document.getStatus() == DocumentStatus.PROCESSED;
                if (externalDocument.isProccessed() != isDocumentProcessed) {
                    document.setStatus(externalDocument.isProccessed() ? DocumentStatus.PROCESSED : DocumentStatus.NEW);
                }
            }
        }

        // Returns every match, not only the ones whose status changed, so the caller saves them
        // all.
        return result;
    }
}
