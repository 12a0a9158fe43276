/*
 * Persisted daily total of money moved from one account to another; since the class has no
 * accessors, Hibernate reads and writes its fields directly.
 */
package resto.back.accounting;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.event.RestoEvent;

/**
 * Сумма транзакций за день по подразделению и паре счетов (со счёта — на счёт). Строки строит
 * {@link resto.back.accounting.dao.TransactionsBalanceInitializer}.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
@TableIndexes({
        @TableIndex(columnNames = {"date"})
})
public class ATransactionSum extends RestoEvent {


    // The from_account and to_account column names are the same ones AccountingTransaction uses
    // for the accounts of its two sides; either account may be null.
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Column(name = "from_account")
    @DefaultNull
    @Nullable
    private Account fromAccount;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Column(name = "to_account")
    @DefaultNull
    @Nullable
    private Account toAccount;

    // Starts at zero so the non-null rule holds before any total is set.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum = BigDecimal.ZERO;

    @ConstructorWithoutArgs
    protected ATransactionSum() {
    }
}
