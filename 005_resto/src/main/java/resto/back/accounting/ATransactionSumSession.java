/*
 * Persisted daily total per cash session, source account and target product with its size, holding
 * a money sum and the target amount. Its column names follow AccountingTransaction's from and to
 * sides, and Hibernate fills the fields directly since there are no accessors.
 */
package resto.back.accounting;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.event.RestoEvent;

/**
 * Сумма транзакций списания себестоимости за день по смене, счёту-источнику и товару. Строки
 * строит {@link resto.back.accounting.dao.TransactionsSumSessionInitializer}.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
@TableIndexes({
        // Besides the date, session_id is indexed so the rows of one session can be found quickly.
        @TableIndex(columnNames = {"date"}),
        @TableIndex(columnNames = {"session_id"})
})
public class ATransactionSumSession extends RestoEvent {


    // May be null; kept as a Guid value, not as a reference to a session entity.
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Column(name = "session_id")
    @DefaultNull
    @Nullable
    private Guid sessionId;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Column(name = "from_account")
    @DefaultNull
    @Nullable
    private Account fromAccount;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Column(name = "to_product")
    @DefaultNull
    @Nullable
    private Product toProduct;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Column(name = "to_productSize")
    @DefaultNull
    @Nullable
    private ProductSize toProductSize;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum = BigDecimal.ZERO;

    // Maps to to_amount, the column AccountingTransaction uses for the amount of its to side; like
    // sum, it starts at zero.
    @Column(name = "to_amount")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal toAmount = BigDecimal.ZERO;

    @ConstructorWithoutArgs
    protected ATransactionSumSession() {
    }
}
