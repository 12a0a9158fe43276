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
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.front.CafeSessionProperties;
import resto.utils.DateUtils;

/**
 * Бухгалтерская транзакция: сумма, проведённая со счёта {@code from} на счёт {@code to}.
 * Все виды транзакций хранятся в одной таблице и различаются по dtype.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class, inheritance = true)
@AccessType("field")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "dtype", length = 5, discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("AT")
@TableIndexes({
        @TableIndex(columnNames = {"date"}),
        @TableIndex(columnNames = {"session_id"})
})
public class AccountingTransaction extends CachedEntity {

    public static final ComparableProperty<Date> DATE = new ComparableProperty<Date>("date");
    public static final Property<Guid> SESSION_ID = new Property<Guid>("session.id");

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date date;

    @Enumerated(EnumType.STRING)
    @Column(length = 32)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private TransactionType type;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "account", column = @Column(name = "from_account")),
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
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "id", column = @Column(name = "session_id")),
            @AttributeOverride(name = "number", column = @Column(name = "session_number"))
    })
    @DefaultNull
    @Nullable
    private CafeSessionProperties session;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

    @ConstructorWithoutArgs
    protected AccountingTransaction() {
        date = null;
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
        super(Guid.next());
        this.date = DateUtils.copyDate(date);
        this.type = type;
        this.from = from;
        this.to = to;
        this.sum = sum;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public TransactionType getType() {
        return type;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum() {
        return sum;
    }

    @Override
    protected String toStringOverride() {
        return String.format("%s {type=%s, date=%s, sum=%s, from=%s, to=%s}",
                defaultToString(this), type, date, sum, from, to);
    }
}
