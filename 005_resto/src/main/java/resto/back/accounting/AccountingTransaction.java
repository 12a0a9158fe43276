package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.back.store.Product;
import resto.caller.OperationInfo;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.EnumProperty;
import resto.db.hibernate.FunctionProperty;
import resto.db.hibernate.IndexedProperty;
import resto.db.hibernate.Property;
import resto.db.hibernate.type.DecimalType;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.event.RestoEvent;
import resto.front.User;
import resto.utils.math.Decimal;

/**
 * Бухгалтерская транзакция: сумма, проведённая со счёта {@code from} на счёт {@code to} в дату
 * события. Все виды транзакций хранятся в одной таблице (наследование по умолчанию — одна
 * таблица) и различаются по dtype.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class, inheritance = true)
@AccessType("field")
@DiscriminatorColumn(name = "dtype", length = 5, discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("AT")
@TableIndexes({
        // Two separate indexes, one on date and one on session_id.
        @TableIndex(columnNames = {"date"}),
        @TableIndex(columnNames = {"session_id"})
})
public class AccountingTransaction extends RestoEvent {

    // Each property names a mapped field, so renaming a field needs the same change here. DATE
    // refers to the date inherited from RestoEvent.
    public static final ComparableProperty<Date> DATE = new ComparableProperty<Date>("date");
    public static final Property<Guid> SESSION_ID = new Property<Guid>("sessionId");
    public static final Property<DepartmentEntity> DEPARTMENT = new Property<DepartmentEntity>("department");
    public static final Property<Conception> CONCEPTION = new Property<Conception>("conception");
    public static final Property<String> COMMENT = new Property<String>("comment");
    public static final Property<CashFlowCategory> CASH_FLOW_CATEGORY = new Property<CashFlowCategory>("cashFlowCategory");
    /** Number of the document the transaction was made by. */
    public static final Property<String> NUM = new Property<String>("num");
    public static final ComparableProperty<BigDecimal> SUM_NDS = new ComparableProperty<BigDecimal>("sumNds");
    public static final EnumProperty<TransactionType> TYPE = new EnumProperty<TransactionType>("type");
    // SUM is typed as Decimal, the stored type, not the BigDecimal that getSum returns.
    public static final ComparableProperty<Decimal> SUM = new ComparableProperty<Decimal>("sum");
    public static final Property<Guid> DOCUMENT_ID = new Property<Guid>("documentId");
    /** Line of the document (a property of the transactions made by document lines). */
    public static final Property<Guid> DOCUMENT_ITEM_ID = new Property<Guid>("documentItemId");
    /** Sum of a transaction. */
    public static final com.google.common.base.Function<AccountingTransaction, BigDecimal> FUNCTION_SUM = AccountingTransaction::getSum;
    /** Type of a transaction. */
    public static final com.google.common.base.Function<AccountingTransaction, TransactionType> FUNCTION_TYPE = AccountingTransaction::getType;
    /** Properties of the side the sum comes from. */
    public static final Part FROM = new Part(PartType.FROM);
    /** Properties of the side the sum goes to. */
    public static final Part TO = new Part(PartType.TO);

    // The type is stored through TransactionTypeMapping in a column no longer than
    // TransactionType.MAX_ID_LENGTH.
    @Type(type = TransactionTypeMapping.TYPE)
    @Column(length = TransactionType.MAX_ID_LENGTH)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private TransactionType type;

    // The field names from and to are the prefixes Part uses for paths such as from.account, so
    // they must stay in step with PartType. The overrides put each side in its own from_ columns.
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "account", column = @Column(name = "from_account")),
            @AttributeOverride(name = "counteragent", column = @Column(name = "from_counteragent")),
            @AttributeOverride(name = "product", column = @Column(name = "from_product")),
            @AttributeOverride(name = "productSize", column = @Column(name = "from_productSize")),
            @AttributeOverride(name = "amount", column = @Column(name = "from_amount"))
    })
    @NotNull
    @org.jetbrains.annotations.NotNull
    private AccountingTransactionPart from;

    // These to_ column names are also used by ATransactionSum and ATransactionSumSession.
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "account", column = @Column(name = "to_account")),
            @AttributeOverride(name = "counteragent", column = @Column(name = "to_counteragent")),
            @AttributeOverride(name = "product", column = @Column(name = "to_product")),
            @AttributeOverride(name = "productSize", column = @Column(name = "to_productSize")),
            @AttributeOverride(name = "amount", column = @Column(name = "to_amount"))
    })
    @NotNull
    @org.jetbrains.annotations.NotNull
    private AccountingTransactionPart to;

    // Stored as Decimal; getSum converts it to BigDecimal on every call.
    @Type(type = DecimalType.TYPE)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Decimal sum;

    /** Смена, в которой проведена транзакция. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Column(name = "session_id")
    @DefaultNull
    @Nullable
    private Guid sessionId;

    /** Документ, проведением которого создана транзакция. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid documentId;

    /** Строка документа, по которой создана транзакция; null — по документу в целом. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid documentItemId;


    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Conception conception;

    @DefaultNull
    @Nullable
    private String num;

    @DefaultNull
    @Nullable
    private String comment;

    /** Статья движения денежных средств. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private CashFlowCategory cashFlowCategory;

    /** When and by whom the transaction was made. */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "AccountingTransaction"),
            @Parameter(name = "fieldName", value = "createdInfo")
    })
    @DefaultNull
    @Nullable
    private OperationInfo createdInfo;

    /** VAT part of the sum. */
    @DefaultNull
    @Nullable
    private BigDecimal sumNds;

    /** The second date of the transaction, such as the end of the period it pays for; null if none. */
    @DefaultNull
    @Nullable
    private Date dateSecondary;

    // Leaves the not-null fields null. Use it only for loading, where the fields are set directly
    // because of field access.
    @ConstructorWithoutArgs
    protected AccountingTransaction() {
        type = null;
        from = null;
        to = null;
        sum = null;
    }

    public AccountingTransaction(@org.jetbrains.annotations.NotNull Date date,
                                 @org.jetbrains.annotations.NotNull TransactionType type,
                                 @org.jetbrains.annotations.NotNull AccountingTransactionPart from,
                                 @org.jetbrains.annotations.NotNull AccountingTransactionPart to,
                                 @org.jetbrains.annotations.NotNull BigDecimal sum) {
        // Every transaction gets a new id. createdInfo records the current time and user, not the
        // transaction date.
        super(Guid.next(), date);
        this.type = type;
        this.from = from;
        this.to = to;
        this.sum = Decimal.valueOf(sum);
        this.createdInfo = new OperationInfo(new Date(), TerminalSessionImpl.getUserSafe());
    }

    /** Транзакция по настройкам, созданная проведением документа. */
    public AccountingTransaction(@org.jetbrains.annotations.NotNull TransactionSettings settings,
                                 @org.jetbrains.annotations.NotNull AbstractDocument<?> document) {
        // Department, documentId, num, documentItemId and sessionId are assigned directly, without
        // updating() and update(). Conception and comment stay null.
        this(settings.getDate(), settings.getType(), settings.getFrom(), settings.getTo(), settings.getSum());
        this.department = settings.getDepartment();
        this.documentId = document.getId();
        this.num = document.getDocumentNumber();
        this.documentItemId = settings.getDocumentItemId();
        this.sessionId = settings.getSessionId();
    }

    // Every public setter keeps its change between updating() and update().
    public void setComment(@Nullable String comment) {
        updating();
        this.comment = comment;
        update();
    }

    @Nullable
    public Guid getDocumentItemId() {
        return documentItemId;
    }

    /** Строка документа, по которой сделана транзакция. */
    protected void setDocumentItemId(@Nullable Guid documentItemId) {
        // Unlike the public setters, this one assigns without updating() and update(). The same
        // holds for setSessionId and setDocumentId.
        this.documentItemId = documentItemId;
    }

    /** Статья движения денег транзакции. */
    public void setCashFlowCategory(@Nullable CashFlowCategory cashFlowCategory) {
        updating();
        this.cashFlowCategory = cashFlowCategory;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public TransactionType getType() {
        return type;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum() {
        return sum.toBigDecimal();
    }

    @org.jetbrains.annotations.NotNull
    public AccountingTransactionPart getFromPart() {
        return from;
    }

    @org.jetbrains.annotations.NotNull
    public AccountingTransactionPart getToPart() {
        return to;
    }

    @Nullable
    public Account getAccountFrom() {
        // Null when the from side has no account. getAccountTo is null in the same way for the to
        // side.
        return from.getAccount();
    }

    @Nullable
    public Account getAccountTo() {
        return to.getAccount();
    }

    @Nullable
    public User getCounteragentFrom() {
        return from.getCounteragent();
    }

    public void setCounteragentFrom(@Nullable User counteragent) {
        updating();
        // The counteragent is changed on the embedded part, so it counts as an update of the
        // transaction only because it sits between updating() and update().
        from.setCounteragent(counteragent);
        update();
    }

    @Nullable
    public User getCounteragentTo() {
        return to.getCounteragent();
    }

    /** The cash session the transaction was made in. */
    protected void setSessionId(@Nullable Guid sessionId) {
        this.sessionId = sessionId;
    }

    public void setDepartment(@Nullable DepartmentEntity department) {
        updating();
        this.department = department;
        update();
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    public void setConception(@Nullable Conception conception) {
        updating();
        this.conception = conception;
        update();
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    @Nullable
    public OperationInfo getCreatedInfo() {
        return createdInfo;
    }

    @Nullable
    public String getNum() {
        return num;
    }

    @Nullable
    public BigDecimal getSumNds() {
        return sumNds;
    }

    public void setSumNds(@Nullable BigDecimal sumNds) {
        updating();
        this.sumNds = sumNds;
        update();
    }

    @Nullable
    public Date getDateSecondary() {
        return dateSecondary;
    }

    /** Документ, проведением которого создана транзакция; null для транзакций без документа. */
    @Nullable
    public Guid getDocumentId() {
        return documentId;
    }

    protected void setDocumentId(@Nullable Guid documentId) {
        this.documentId = documentId;
    }

    /**
     * Properties of the side the sum goes to (toFlag) or comes from.
     */
    @org.jetbrains.annotations.NotNull
    public static Part getPartProperties(boolean toFlag) {
        // true gives TO, false gives FROM.
        return toFlag ? TO : FROM;
    }

    /** Side of a transaction; its lower-case name is the path of the side's properties. */
    public enum PartType {
        FROM,
        TO;

        /** Properties of this side. */
        @org.jetbrains.annotations.NotNull
        public Part getPartProperty() {
            // getSecondaryPartProperty below always returns the opposite side of this one.
            return this == TO ? AccountingTransaction.TO : AccountingTransaction.FROM;
        }

        /** Properties of the other side. */
        @org.jetbrains.annotations.NotNull
        public Part getSecondaryPartProperty() {
            return this == TO ? AccountingTransaction.FROM : AccountingTransaction.TO;
        }

        /** The sum as it counts on this side's account: coming in on the to side, going out on the from side. */
        @org.jetbrains.annotations.NotNull
        public BigDecimal getDebetSum(@org.jetbrains.annotations.NotNull BigDecimal sum) {
            // Example: for a sum of 100, TO gives 100 and FROM gives -100, and getCreditSum gives
            // -100 and 100.
            return this == TO ? sum : sum.negate();
        }

        /** The sum with the sign opposite to {@link #getDebetSum}. */
        @org.jetbrains.annotations.NotNull
        public BigDecimal getCreditSum(@org.jetbrains.annotations.NotNull BigDecimal sum) {
            return getDebetSum(sum).negate();
        }
    }

    /**
     * Properties of one side of a transaction (of its embedded {@link AccountingTransactionPart}),
     * or, without a side, the same properties of the stored balance entities.
     */
    public static class Part {

        @Nullable
        private final String prefix;

        public Part(@Nullable PartType partType) {
            // Locale.ROOT keeps the prefix independent of the default locale, so TO always becomes
            // "to". A null side gives no prefix, so property names apply as they are to the
            // balance entities.
            this.prefix = partType == null ? null : partType.name().toLowerCase(Locale.ROOT);
        }

        /**
         * The property of the side with the given name (for example {@code to.account}).
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        @org.jetbrains.annotations.NotNull
        public <T> Property<T> getProperty(@org.jetbrains.annotations.NotNull String name) {
            // Always builds a ComparableProperty, whatever T is. getAmount relies on this for its
            // cast.
            return (Property<T>) new ComparableProperty(prefix == null ? name : prefix + '.' + name);
        }

        @org.jetbrains.annotations.NotNull
        public IndexedProperty<Account> getAccount() {
            // Only the account is built as an IndexedProperty; the other properties of a side are
            // ComparableProperty.
            return new IndexedProperty<>(prefix == null ? "account" : prefix + ".account");
        }

        @org.jetbrains.annotations.NotNull
        public Property<Product> getProduct() {
            return getProperty("product");
        }

        @org.jetbrains.annotations.NotNull
        public ComparableProperty<Decimal> getAmount() {
            // This cast never fails, because getProperty always returns a ComparableProperty.
            return (ComparableProperty<Decimal>) this.<Decimal>getProperty("amount");
        }

        /** The sign (-1, 0 or 1) of the side's amount. */
        @org.jetbrains.annotations.NotNull
        public FunctionProperty<Integer> getAmountSign() {
            // The SQL sign function of the side's amount gives -1, 0 or 1.
            return new FunctionProperty<>("sign(?)", Collections.singletonList(getAmount()), StandardBasicTypes.INTEGER);
        }

        @org.jetbrains.annotations.NotNull
        public Property<User> getCounteragent() {
            return getProperty("counteragent");
        }

        @Override
        public String toString() {
            // A Part without a side prints as "null".
            return String.valueOf(prefix);
        }
    }

    @Override
    protected String toStringOverride() {
        // The sum is printed as the stored Decimal, and each side prints through the part's own
        // toString.
        return String.format("%s {type=%s, date=%s, sum=%s, from=%s, to=%s}",
                defaultToString(this), type, getDate(), sum, from, to);
    }
}
