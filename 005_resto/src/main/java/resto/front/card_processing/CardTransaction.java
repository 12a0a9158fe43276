/*
 * Serves as the abstract base of the card-processing transactions made while paying an order. Each
 * transaction holds the id of its order. All subclasses share one table, and the string column
 * "dtype" tells them apart; values are at most five characters, such as "HRS". Transactions are
 * loaded through a loader that does not cache them, and the orderId column is indexed.
 */
package resto.front.card_processing;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * Транзакция процессинга карты, проведённая при оплате заказа. Виды процессинга — наследники,
 * хранятся в одной таблице.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class, inheritance = true)
@AccessType("field")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "dtype", length = 5, discriminatorType = DiscriminatorType.STRING)
@TableIndexes({
        // Lets lookups by order avoid scanning the whole table.
        @TableIndex(columnNames = {"orderId"})
})
public abstract class CardTransaction extends CachedEntity {

    // Names the orderId column for queries. The string must match the field name below.
    public static final Property<Guid> ORDER_ID = new Property<Guid>("orderId");

    // Stored through the project's Guid Hibernate type.
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid orderId;

    @ConstructorWithoutArgs
    protected CardTransaction() {
        orderId = null;
    }

    protected CardTransaction(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Guid orderId) {
        super(id);
        this.orderId = orderId;
    }

    @Override
    public int getItemsCount() {
        // Always 0: a transaction reports no items.
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getOrderId() {
        return orderId;
    }
}
