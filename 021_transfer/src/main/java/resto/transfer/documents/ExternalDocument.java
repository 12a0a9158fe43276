/*
 * Holds one document exchanged with another system: the header values (date, number, deleted and
 * processed flags, a linked document guid, conception code and name, comment) and a list of items.
 * An instance is filled either from a Header built from an AbstractDocument or from a Properties
 * row through fill. The static helpers read accounting transactions. getDocumentTransactionsInfo
 * groups one document's transactions by item and turns each store side into a signed value per
 * store and product. The other helpers add up item cost from TransactionInfo lists and build
 * document numbers from a date or session number and the department id.
 */
package resto.transfer.documents;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.time.FastDateFormat;
import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentStatus;
import resto.back.reports.StoreProductPair;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.recompute.ProductValue;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.front.User;
import resto.transfer.documents.csv.ImportHelper;
import resto.transfer.documents.csv.IncomingInvoiceField;
import resto.utils.DateInfo;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.collect.AmountMap;

@DataClass
public abstract class ExternalDocument {
    
    /**
     * The pattern yields six digits, two each for year, month and day. generateDocNumberDate
     * appends the department id to them.
     */
    public static final FastDateFormat DATE_FORMAT_FOR_DOC_NUMBER = FastDateFormat.getInstance("yyMMdd");
    
    @NotNull
    private final ExternalDocumentType type;
    private Date date;
    @Nullable
    private String number;
    /**
     * Wrapper types, so the setters can store null; isDeleted and isProccessed read null as false,
     * while getDeleted and getProccessed return it unchanged.
     */
    private Boolean deleted = false;
    private Boolean proccessed = false;
    @DefaultNull
    @Nullable
    private Guid rmsDocumentGuid;
    private String conceptionName;
    protected String conceptionCode;
    @NotNull
    protected List<ExternalDocumentItem> items = Lists.newArrayList();
    protected String comment;

    protected ExternalDocument() {
        this.type = null;
    }

    protected ExternalDocument(@NotNull ExternalDocumentType type) {
        this.type = type;
    }

    /**
     * The conception goes through setConception, so a null conception in the header leaves
     * conceptionCode and conceptionName null. The Header's private conception and comment fields
     * are read directly, which Java allows from the enclosing class.
     */
    protected ExternalDocument(@NotNull ExternalDocumentType type, @NotNull Header header) {
        this.type = type;
        this.date = header.date;
        this.number = header.number;
        this.deleted = header.deleted;
        this.proccessed = header.proccessed;
        this.rmsDocumentGuid = header.rmsDocumentGuid;
        this.comment = header.comment;
        setConception(header.conception);
    }

    /**
     * Missing keys reach safeTrim as an empty string rather than null. Date, flags, guid and items
     * are not touched here.
     */
    public void fill(Properties fields) {
        setNumber(ImportHelper.safeTrim(fields.getProperty(IncomingInvoiceField.NUMBER.getName(), "")));
        setComment(ImportHelper.safeTrim(fields.getProperty(IncomingInvoiceField.COMMENT.getName(), "")));
        setConceptionCode(ImportHelper.safeTrim(fields.getProperty(IncomingInvoiceField.CONCEPTION_CODE.getName(), "")));
        setConceptionName(ImportHelper.safeTrim(fields.getProperty(IncomingInvoiceField.CONCEPTION_NAME.getName(), "")));
    }

    @NotNull
    public ExternalDocumentType getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        // Stored through DateUtils.copyDate, the same call the Header constructor uses.
        this.date = DateUtils.copyDate(date);
    }

    @Nullable
    public Guid getRmsDocumentGuid() {
        return rmsDocumentGuid;
    }

    public void setRmsDocumentGuid(@Nullable Guid rmsDocumentGuid) {
        this.rmsDocumentGuid = rmsDocumentGuid;
    }

    /**
     * getItems returns this same list, so items added here or through it are seen by both.
     */
    public void addItem(ExternalDocumentItem item) {
        items.add(item);
    }

    /**
     * A null conception is ignored and keeps the code and name set earlier, including values set
     * by fill.
     */
    public void setConception(Conception conception) {
        if (conception != null) {
            this.conceptionCode = conception.getCode();
            this.conceptionName = conception.getName();
        }
    }

    public void setNumber(@Nullable String number) {
        this.number = number;
    }

    /**
     * Returns a map from document item id to an AmountMap keyed by store and product. Each result
     * row is one distinct combination of the grouped columns, with amounts and money summed within
     * it. For example, a row that moves 3 units from store A to store B for a sum of 30 adds a
     * negated value (30, 3, nds) for A and a positive one for B under that row's item id. Rows
     * with no item id are collected under the null key.
     */
    static Map<Guid, AmountMap<StoreProductPair, ProductValue>> getDocumentTransactionsInfo(Guid documentId) {
        Map<Guid, AmountMap<StoreProductPair, ProductValue>> res = Maps.newHashMap();

        Criteria criteria = HibernateSession.get().createCriteria(AccountingTransaction.class).add(AccountingTransaction.DOCUMENT_ID.isEqualTo(documentId));

        ProjectionBuilder projections = new ProjectionBuilder();
        projections.append(AccountingTransaction.FROM.getAccount().typedGroupValue());
        projections.append(AccountingTransaction.FROM.getProduct().typedGroupValue());
        projections.append(AccountingTransaction.FROM.getAmount().typedSum());
        projections.append(AccountingTransaction.TO.getAccount().typedGroupValue());
        projections.append(AccountingTransaction.TO.getProduct().typedGroupValue());
        projections.append(AccountingTransaction.TO.getAmount().typedSum());
        projections.append(AccountingTransaction.SUM.typedSum());
        projections.append(AccountingTransaction.SUM_NDS.typedSum());
        projections.append(AccountingTransaction.DOCUMENT_ITEM_ID.typedGroupValue());
        // The grouped columns are both accounts, both products and the item id. The summed columns
        // are each side's amount, SUM and SUM_NDS.
        List<CriteriaResult> resultList = projections.buildAndList(criteria);

        for (CriteriaResult criteriaResult : resultList) {
            // SUM comes back as Decimal but SUM_NDS as BigDecimal; the values follow the
            // projection's own types, and guardNulls turns a missing sum into a value before
            // conversion.
            BigDecimal sum = DecimalUtils.guardNulls(criteriaResult.get(AccountingTransaction.SUM.typedSum())).toBigDecimal();
            BigDecimal sumNds = DecimalUtils.guardNulls(criteriaResult.get(AccountingTransaction.SUM_NDS.typedSum()));
            Guid itemId = criteriaResult.get(AccountingTransaction.DOCUMENT_ITEM_ID.typedGroupValue());

            // Each item's map is created on first use. Later rows for the same item add into it,
            // so values for the same store and product are summed.
            AmountMap<StoreProductPair, ProductValue> data = res.get(itemId);
            if (data == null) {
                data = AmountMap.newInstance(ProductValue.VECTOR_SPACE);
                res.put(itemId, data);
            }

            // FROM is passed with negate true and TO with false, so stock leaving a store counts
            // as negative and stock entering counts as positive.
            processDocumentTransaction(data, criteriaResult, sum, sumNds, AccountingTransaction.FROM, true);
            processDocumentTransaction(data, criteriaResult, sum, sumNds, AccountingTransaction.TO, false);
        }
        return res;
    }

    /**
     * Adds one side of a row only when that side's account is a store and its product is set. A
     * row between a store and a non-store account therefore adds just the store side. Both sides
     * receive the same sum and sumNds; only the amount is read per side.
     */
    private static void processDocumentTransaction(AmountMap<StoreProductPair, ProductValue> data, CriteriaResult criteriaResult, BigDecimal sum, BigDecimal sumNds, AccountingTransaction.Part part, boolean negate) {
        Account account = criteriaResult.get(part.getAccount().typedGroupValue());
        Product product = criteriaResult.get(part.getProduct().typedGroupValue());
        BigDecimal amount = DecimalUtils.guardNulls(criteriaResult.get(part.getAmount().typedSum())).toBigDecimal();

        if (account != null && account.isStore() && product != null) {
            // Argument order is sum, amount, sumNds.
            ProductValue value = new ProductValue(sum, amount, sumNds);
            if (negate) value = value.negate();
            data.add(new StoreProductPair((Store) account, product), value);
        }
    }

    /**
     * Maps the FROM product id to the transaction sum for each FROM-side store transaction. When
     * several transactions share a product, put keeps the last one's sum rather than adding them.
     */
    @NotNull
    protected static Map<Guid, BigDecimal> getCostFromTransactions(@NotNull List<TransactionInfo> transactions) {
        Map<Guid, BigDecimal> res = Maps.newHashMap();
        for (TransactionInfo info : transactions) {
            if (isStoreTransactionFrom(info)) {
                res.put(info.getProductFrom().getId(), info.getSum());
            }
        }
        return res;
    }

    /**
     * True when the source account is a store and a source product is set.
     */
    protected static boolean isStoreTransactionFrom(@NotNull TransactionInfo info) {
        Account accountFrom = info.getAccountFrom();
        return accountFrom != null && accountFrom.isStore() && info.getProductFrom() != null;
    }

    /**
     * True when the target account is a store and a target product is set.
     */
    protected static boolean isStoreTransactionTo(@NotNull TransactionInfo info) {
        Account accountTo = info.getAccountTo();
        return accountTo != null && accountTo.isStore() && info.getProductTo() != null;
    }

    protected static String generateDocNumberDate(DepartmentEntity department, DateInfo date) {
        // With no department or a blank department id the result is just the six date digits.
        // Otherwise the id is appended, so department id "12" gives the six digits followed by
        // "12".
        if (department == null || !StringUtils.hasText(department.getDepartmentId()))
            return DATE_FORMAT_FOR_DOC_NUMBER.format(date.toDate());
        else
            return DATE_FORMAT_FOR_DOC_NUMBER.format(date.toDate()) + department.getDepartmentId();
    }

    protected static String generateDocNumber(DepartmentEntity department, DateInfo date, int sessionNumber) {
        // For example, session 15 with department id "12" gives "1512", and with no department it
        // gives "15".
        if (department == null || !StringUtils.hasText(department.getDepartmentId()))
            return String.valueOf(sessionNumber);
        else
            return sessionNumber + department.getDepartmentId();
    }

    @NotNull
    protected static BigDecimal getDocumentItemCost(@NotNull List<TransactionInfo> transactions, @NotNull Guid documentItemId) {
        BigDecimal itemCost = BigDecimal.ZERO;
        for (TransactionInfo info : transactions) {
            if (Objects.equal(info.getItemId(), documentItemId) && isStoreTransactionFrom(info)) {
                itemCost = itemCost.add(DecimalUtils.guardNulls(info.getSum()));
            }
        }
        return itemCost;
    }

    @Nullable
    public String getNumber() {
        return number;
    }

    public boolean isDeleted() {
        return Boolean.TRUE.equals(deleted);
    }

    public boolean isProccessed() {
        return Boolean.TRUE.equals(proccessed);
    }

    public String getConceptionCode() {
        return conceptionCode;
    }

    public void setConceptionCode(String conceptionCode) {
        this.conceptionCode = conceptionCode;
    }

    @NotNull
    public List<ExternalDocumentItem> getItems() {
        return items;
    }

    @Nullable
    public static Store findStoreByRepresentativeSupplier(@NotNull User representativeSupplier) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        for (Store store : entityManager.getAllNotDeletedCopy(Store.class)) {
            if (Objects.equal(representativeSupplier, store.getRepresentativeSupplier())) {
                return store;
            }
        }
        return null;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getProccessed() {
        return proccessed;
    }

    public void setProccessed(Boolean proccessed) {
        this.proccessed = proccessed;
    }

    public String getConceptionName() {
        return conceptionName;
    }

    public void setConceptionName(String conceptionName) {
        this.conceptionName = conceptionName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** Параметры документа. */
    public static class Header {
        private final Date date;
        private final String number; 
        private final boolean deleted; 
        private final boolean proccessed;
        @Nullable
        private final Guid rmsDocumentGuid;
        private final Conception conception;
        private final String comment;
        
        /**
         * The flags come from the status: DELETED sets deleted and PROCESSED sets proccessed, so
         * any other status leaves both false. The document's own id becomes rmsDocumentGuid, and
         * the incoming date is used as the date.
         */
        public Header(@NotNull AbstractDocument<?> document) {
            this(document.getDateIncoming(), document.getDocumentNumber(),
                    document.getStatus() == DocumentStatus.DELETED, document.getStatus() == DocumentStatus.PROCESSED,
                    document.getId(), document.getConception(), document.getComment());
        }

        public Header(Date date, String number, boolean deleted, boolean proccessed,
                @Nullable Guid rmsDocumentGuid, Conception conception) {
            // Leaves the comment null.
            this(date, number, deleted, proccessed, rmsDocumentGuid, conception, null);
        }

        public Header(Date date, String number, boolean deleted, boolean proccessed,
                @Nullable Guid rmsDocumentGuid, Conception conception, @Nullable String comment) {
            this.date = DateUtils.copyDate(date);
            this.number = number;
            this.deleted = deleted;
            this.proccessed = proccessed;
            this.rmsDocumentGuid = rmsDocumentGuid;
            this.conception = conception;
            this.comment = comment;
        }
        
        public Date getDate() {
            return date;
        }
        
        public String getNumber() {
            return number;
        }
        
        public boolean isDeleted() {
            return deleted;
        }
        
        public boolean isProccessed() {
            return proccessed;
        }
        
        @Nullable
        public Guid getRmsDocumentGuid() {
            return rmsDocumentGuid;
        }
    }
}
