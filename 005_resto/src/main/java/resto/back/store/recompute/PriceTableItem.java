/*
 * Marks the period during which the cost of a product on a store stays the same. Rows are keyed by
 * the store and product pair. The STORE, PRODUCT and DATE_TO properties let criteria select rows
 * by store, by product and by period end. A row has no lines of its own, so its item count is
 * always zero.
 */
package resto.back.store.recompute;

import java.util.Date;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.back.reports.StoreProductPair;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.timetable.AbstractKeyedTimeTableItem;
import resto.db.ConstructorWithoutArgs;
import resto.db.RootCachedEntity;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * Позиция таблицы себестоимости: себестоимость товара на складе, действующая с dateFrom до dateTo
 * (меняется, когда меняется себестоимость товара на складе).
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
public class PriceTableItem extends AbstractKeyedTimeTableItem<StoreProductPair> {

    /**
     * The strings are property names used in criteria. Keep them equal to the field names.
     */
    public static final Property<Store> STORE = new Property<>("store");
    public static final Property<Product> PRODUCT = new Property<>("product");
    public static final ComparableProperty<Date> DATE_TO = new ComparableProperty<>("dateTo");

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Store store;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @ConstructorWithoutArgs
    protected PriceTableItem() {
        store = null;
        product = null;
    }

    /** Склад и товар позиции. */
    @org.jetbrains.annotations.NotNull
    public StoreProductPair getStoreProduct() {
        // Each call builds a new pair, so compare keys with equals and not by identity.
        return new StoreProductPair(store, product);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public StoreProductPair getKey() {
        return getStoreProduct();
    }

    @Override
    public int getItemsCount() {
        return 0;
    }
}
