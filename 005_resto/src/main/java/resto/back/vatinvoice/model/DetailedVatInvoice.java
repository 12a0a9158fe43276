/*
 * Persists a VAT invoice itemized by order positions, linked to its order by the order's id and
 * loaded through a non-caching Hibernate loader. The orderId column is indexed, and ORDER_ID names
 * it for queries that look up invoices by order.
 */
package resto.back.vatinvoice.model;

import javax.persistence.Entity;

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
 * Счёт-фактура, детализированная по позициям заказа.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
@TableIndexes({
        // Lets lookups by order id through ORDER_ID use an index instead of a full scan.
        @TableIndex(columnNames = {"orderId"})
})
public class DetailedVatInvoice extends CachedEntity {

    // The name must match the orderId field for criteria on it to resolve.
    public static final Property<Guid> ORDER_ID = new Property<Guid>("orderId");

    /** Заказ, на который выписана счёт-фактура. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid orderId;

    @ConstructorWithoutArgs
    protected DetailedVatInvoice() {
        // orderId stays null here until stored fields are filled in, so the non-null contract
        // holds only after that.
        orderId = null;
    }

    public DetailedVatInvoice(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Guid orderId) {
        super(id);
        this.orderId = orderId;
    }

    @Override
    public int getItemsCount() {
        // Always zero, whatever the invoice covers.
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getOrderId() {
        return orderId;
    }
}
