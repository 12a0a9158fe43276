package resto.back.sales.compatibility;

import java.util.Date;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.event.RestoEvent;

/**
 * Приготовление проданной позиции заказа на кухне: ссылается на продажу
 * ({@link resto.back.sales.ItemSaleEvent}) по её идентификатору.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
@TableIndexes({
        // Indexes the column that links a cooking event to its sale.
        @TableIndex(columnNames = {"saleItemId"})
})
public class ItemCookingEvent extends RestoEvent {

    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid saleItemId;

    @ConstructorWithoutArgs
    protected ItemCookingEvent() {
        // Left null until the loader fills the field; a constructed event gets its sale id from
        // the constructor.
        saleItemId = null;
    }

    // The id and the date come from the caller; no id is drawn here.
    public ItemCookingEvent(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Date date,
                            @org.jetbrains.annotations.NotNull Guid saleItemId) {
        super(id, date);
        this.saleItemId = saleItemId;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getSaleItemId() {
        return saleItemId;
    }
}
