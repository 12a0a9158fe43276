package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.event.RestoEvent;
import resto.front.User;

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
        @TableIndex(columnNames = {"date"}),
        @TableIndex(columnNames = {"session_id"})
})
public class AccountingTransaction extends RestoEvent {

    public static final ComparableProperty<Date> DATE = new ComparableProperty<Date>("date");
    public static final Property<Guid> SESSION_ID = new Property<Guid>("sessionId");

    @Type(type = TransactionTypeMapping.TYPE)
    @Column(length = TransactionType.MAX_ID_LENGTH)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private TransactionType type;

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

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum;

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

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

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
        super(Guid.next(), date);
        this.type = type;
        this.from = from;
        this.to = to;
        this.sum = sum;
    }

    /** Транзакция по настройкам, созданная проведением документа. */
    public AccountingTransaction(@org.jetbrains.annotations.NotNull TransactionSettings settings,
                                 @org.jetbrains.annotations.NotNull AbstractDocument<?> document) {
        this(settings.getDate(), settings.getType(), settings.getFrom(), settings.getTo(), settings.getSum());
        this.department = settings.getDepartment();
        this.documentId = document.getId();
    }

    @org.jetbrains.annotations.NotNull
    public TransactionType getType() {
        return type;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum() {
        return sum;
    }

    @Nullable
    public Account getAccountFrom() {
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
        from.setCounteragent(counteragent);
        update();
    }

    @Nullable
    public User getCounteragentTo() {
        return to.getCounteragent();
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    public void setDepartment(@Nullable DepartmentEntity department) {
        updating();
        this.department = department;
        update();
    }

    /** Документ, проведением которого создана транзакция; null для транзакций без документа. */
    @Nullable
    public Guid getDocumentId() {
        return documentId;
    }

    protected void setDocumentId(@Nullable Guid documentId) {
        this.documentId = documentId;
    }

    @Override
    protected String toStringOverride() {
        return String.format("%s {type=%s, date=%s, sum=%s, from=%s, to=%s}",
                defaultToString(this), type, getDate(), sum, from, to);
    }
}
