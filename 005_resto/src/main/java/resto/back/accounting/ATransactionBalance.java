/*
 * Persisted daily balance row that stores a money sum and an amount for one account, counteragent
 * and product. The class has no accessors, so Hibernate reads and writes its fields directly
 * through field access.
 */
package resto.back.accounting;

import java.math.BigDecimal;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.event.RestoEvent;
import resto.front.User;

/**
 * Изменение остатка счёта за день по подразделению, контрагенту и товару: сумма и количество,
 * пришедшие на счёт, минус ушедшие с него. Строки строит
 * {@link resto.back.accounting.dao.TransactionsBalanceInitializer}.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
@TableIndexes({
        // The date index supports fetching these rows by day.
        @TableIndex(columnNames = {"date"})
})
public class ATransactionBalance extends RestoEvent {


    // Account, counteragent and product are stored as references, and each may be null.
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Account account;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private User counteragent;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Product product;

    // Both figures start at zero rather than null, so a new row already passes the @NotNull
    // checks.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum = BigDecimal.ZERO;

    @ConstructorWithoutArgs
    protected ATransactionBalance() {
    }
}
