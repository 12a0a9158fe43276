/*
 * Persists a VAT invoice with no fields of its own beyond CachedEntity's, loaded through a
 * non-caching Hibernate loader.
 */
package resto.back.vatinvoice.model;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * Счёт-фактура на заказ; его строки ссылаются на него колонкой vatInvoice_id.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
public class VatInvoice extends CachedEntity {

    @ConstructorWithoutArgs
    protected VatInvoice() {
    }

    @Override
    public int getItemsCount() {
        // Always zero, even when invoice lines refer to this invoice.
        return 0;
    }
}
