package resto.back.documents;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.store.AbstractStoreDocument;
import resto.back.store.Store;
import resto.back.store.StoreBalance;
import resto.back.store.StoreService;
import resto.back.store.StoreTransactionInfo;
import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.db.hibernate.HibernateUtil;
import resto.utils.DecimalUtils;

import resto.back.documents.numbering.DocumentNumberManager;
import resto.back.documents.numbering.DocumentNumberingSettings;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;

/**
 * Общие действия с документами: номера, учётная дата и сохранение в заданном состоянии.
 */
public final class DocumentService {

    private DocumentService() {
    }

    @NotNull
    public static DocumentNumberManager getDocumentNumberManager() {
        return RestoServiceLocator.get(DocumentNumberManager.class);
    }

    /**
     * Учётная дата документа типа type с датой documentDate: сама эта дата, если она в открытом
     * периоде, иначе dateIfClosed (документ в закрытом периоде не проводится).
     */
    @NotNull
    public static Date getDocumentProcessingDate(@NotNull DocumentType type, @NotNull Date documentDate, @NotNull Date dateIfClosed) {
        Date periodStartDate = RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
        // A null period start means no closed period. The start itself is open, since before() is
        // false for an equal date: with a start of 1 March, a document of 28 February gets
        // dateIfClosed and one of 1 March keeps its date.
        return periodStartDate == null || !documentDate.before(periodStartDate) ? documentDate : dateIfClosed;
    }

    /** Сохраняет документ пользователем в состоянии status. */
    public static void saveDocumentWithStatus(@NotNull AbstractDocument<?> document, @NotNull DocumentStatus status) {
        document.saveWithStatus(status);
    }

    /**
     * Checks the number of a document before it is saved: it must not be empty, and a number
     * other than the saved document's own (oldDocument, null for a new one) must not be used yet
     * by a document of the same type in the same year (a warning the user may accept).
     */
    @NotNull
    public static DocumentValidationResult validateDocumentNumber(@NotNull AbstractDocument<?> newDocument, @Nullable AbstractDocument<?> oldDocument) {
        // Trimming makes " 12 " and "12" the same number, and a number of spaces only empty.
        String number = StringUtils.trimToEmpty(newDocument.getDocumentNumber());
        if (number.isEmpty()) {
            return new DocumentValidationResult(number, LocalizationUtil.getMessage(RestoServerErrors.Document_number_must_not_be_empty));
        }
        int year = DocumentNumberManager.documentYear(newDocument);
        // A document keeping its own number and year passes with no lookup, so it is never checked
        // against itself.
        if (oldDocument != null && number.equals(StringUtils.trimToEmpty(oldDocument.getDocumentNumber()))
                && year == DocumentNumberManager.documentYear(oldDocument)) {
            return new DocumentValidationResult(number, true);
        }
        if (getDocumentNumberManager().isUsed(newDocument.getType(), year, number)) {
            // A used number is not valid, but it is a warning: the user may still save with it.
            return new DocumentValidationResult(number, LocalizationUtil.getMessage(RestoServerErrors.Document_number_conflict, number), true);
        }
        return new DocumentValidationResult(number, true);
    }

    /** Новый номер для документа (по его типу). */
    @NotNull
    public static String getNewDocumentNumber(@NotNull AbstractDocument<?> document) {
        return getDocumentNumberManager().generateNew(document);
    }

    /** Saves the templates of the document numbers (new ones or changes of those there are). */
    public static void saveOrUpdateNumberingSettings(@NotNull List<ByValue<DocumentNumberingSettings>> settings) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (ByValue<DocumentNumberingSettings> setting : settings) {
            // The settings are saved in list order.
            em.mergeSaveOrUpdate(setting.value());
        }
    }

    /** Sets the next numbers the documents of the types get. */
    public static void setNumberingAutoIncrementValues(@NotNull Map<DocumentType, Long> nextNumbers) {
        // Types missing from the map keep their next numbers.
        for (Map.Entry<DocumentType, Long> entry : nextNumbers.entrySet()) {
            getDocumentNumberManager().setNextNumber(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Учётная дата документа типа type с датой documentDate (в днях): documentDateTime, если день в
     * открытом периоде, иначе начало открытого периода.
     */
    @NotNull
    public static LocalDateTime getDocumentProcessingDate(@NotNull DocumentType type, @NotNull LocalDate documentDate,
                                                         @NotNull LocalDateTime documentDateTime) {
        Date periodStartDate = RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
        // The day counts from its midnight. With a period start of 1 March 00:00, 1 March is open
        // and keeps documentDateTime; with a start of 1 March 10:00, its midnight is earlier, so
        // the day is closed and becomes 1 March 10:00.
        if (periodStartDate == null || !documentDate.toDate().before(periodStartDate)) {
            return documentDateTime;
        }
        // A closed day moves to the very start of the open period, not to its own time of day.
        return new LocalDateTime(periodStartDate);
    }

    /**
     * Saves the document in the status (its own status when null): a document saved processed is
     * processed, one that was processed and is saved in another status is unprocessed.
     */
    public static void saveOrUpdateDocument(@NotNull Document<?> document, @Nullable DocumentStatus status) {
        // The cast holds only for documents extending AbstractDocument; any other Document gives
        // ClassCastException.
        AbstractDocument<?> doc = (AbstractDocument<?>) document;
        // A null status saves the document again in its current status.
        doc.saveWithStatus(status != null ? status : doc.getStatus());
    }

    /** The document of the type with the id, or null. */
    @Nullable
    public static AbstractDocument<?> getDocument(@NotNull DocumentType type, @NotNull Guid id) {
        return RestoServiceLocator.get(EntityManager.class).get(type.getDocumentClass(), id);
    }

    /** Marks the document of the type deleted (undoing its processing). */
    public static void deleteIncomingDocument(@NotNull Guid id, @NotNull DocumentType type) {
        AbstractDocument<?> document = getDocument(type, id);
        // A missing or already deleted document is left alone, so deleting twice does nothing.
        if (document != null && document.getStatus() != DocumentStatus.DELETED) {
            document.saveWithStatus(DocumentStatus.DELETED);
        }
    }

    /** The next number of the documents of the type. */
    @NotNull
    public static String getNextDocumentNumber(@NotNull DocumentType type) {
        // Asks for exactly one number and takes it.
        return getDocumentNumberManager().generateNew(type, 1).get(0);
    }

    /**
     * List records of the documents of the type whose date is in [dateFrom, dateTo) and (when
     * departments are given) whose stores all belong to those departments.
     */
    @NotNull
    public static List<AbstractDocumentListRecord> getIncomingDocumentsRecordsByDepartments(@NotNull Date dateFrom, @NotNull Date dateTo,
                                                                                             @NotNull DocumentType type,
                                                                                             @Nullable Set<DepartmentEntity> departments) {
        List<AbstractDocumentListRecord> result = new ArrayList<>();
        // Every document of the class is read and filtered here.
        for (AbstractDocument<?> document : RestoServiceLocator.get(EntityManager.class).getAll(type.getDocumentClass())) {
            // The class may hold other types too (or be AbstractDocument itself), hence the type
            // check. dateFrom is included and dateTo excluded: [1 March, 2 March) keeps only 1
            // March.
            if (document.getType() != type || document.getDateIncoming().before(dateFrom) || !document.getDateIncoming().before(dateTo)) {
                continue;
            }
            // Documents that are not store documents pass the department filter; so does a store
            // document with no stores, since inDepartments starts true.
            if (departments != null && document instanceof AbstractStoreDocument) {
                boolean inDepartments = true;
                for (Store store : ((AbstractStoreDocument<?>) document).getAllStores()) {
                    // Every store must belong to one of the departments; a single store outside
                    // them excludes the document.
                    inDepartments &= departments.contains(store.getDepartment());
                }
                if (!inDepartments) {
                    continue;
                }
            }
            AbstractDocumentListRecord record = document.createRecord();
            // Documents that give no record are skipped.
            if (record != null) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Cost of each item of the document: the sums of its transactions that take products from a
     * store, by the id of the item.
     */
    @NotNull
    public static Map<Guid, BigDecimal> getDocumentItemsCosts(@NotNull Guid documentId) {
        Map<Guid, BigDecimal> costs = new HashMap<>();
        for (AccountingTransaction transaction : getTransactions(documentId)) {
            // Only transactions tied to an item and taking from a store count.
            if (transaction.getDocumentItemId() != null && transaction.getAccountFrom() instanceof Store) {
                // Sums of one item add up: transactions of 10 and 5.5 give 15.5.
                costs.merge(transaction.getDocumentItemId(), transaction.getSum(), BigDecimal::add);
            }
        }
        return costs;
    }

    /**
     * The store movements of the document's transactions (of the store, null for all): store,
     * product, amount (negative when taken from the store), sum, and the amount on the store
     * before the document.
     */
    @NotNull
    public static List<StoreTransactionInfo> getDocumentTransactions(@NotNull Guid documentId, @Nullable Store store) {
        List<StoreTransactionInfo> result = new ArrayList<>();
        for (AccountingTransaction transaction : getTransactions(documentId)) {
            // The store side of the transaction: the destination when it goes to a store, else the
            // source.
            boolean toStore = transaction.getAccountTo() instanceof Store;
            AccountingTransactionPart part = toStore ? transaction.getToPart() : transaction.getFromPart();
            // Skipped are parts without a store account or product and, when a store is given,
            // other stores; the store is compared by reference.
            if (!(part.getAccount() instanceof Store) || part.getProduct() == null || (store != null && store != part.getAccount())) {
                continue;
            }
            Store partStore = (Store) part.getAccount();
            // A null amount counts as zero.
            BigDecimal amount = DecimalUtils.guardNulls(part.getAmount());
            StoreBalance balance = StoreService.getStoresProductsBalanceForStoresProducts(transaction.getDate(),
                    Collections.singleton(partStore), Collections.singleton(part.getProduct())).getBalance(partStore);
            // No balance for the store means zero before the document.
            BigDecimal before = balance == null ? BigDecimal.ZERO : balance.getAmount(part.getProduct());
            // Taking from a store makes both values negative: 3 units for 120 out of a store give
            // -3 and -120.
            result.add(new StoreTransactionInfo(partStore, part.getProduct(), toStore ? amount : amount.negate(),
                    toStore ? transaction.getSum() : transaction.getSum().negate(), before));
        }
        return result;
    }

    @NotNull
    private static List<AccountingTransaction> getTransactions(@NotNull Guid documentId) {
        // Transactions of the document, ordered by date.
        return HibernateUtil.fetchAll(AccountingTransaction.class, AccountingTransaction.DOCUMENT_ID.isEqualTo(documentId),
                AccountingTransaction.DATE, true);
    }
}
