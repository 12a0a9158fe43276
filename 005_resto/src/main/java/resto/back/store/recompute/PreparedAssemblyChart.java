package resto.back.store.recompute;

import java.util.Date;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;

import resto.back.timetable.TimeTableItem;
import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * Технологическая карта, подготовленная для пересчёта себестоимости: действует до dateTo, её
 * строки ({@link PreparedAssemblyChartItem}) хранятся в своей таблице.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
public class PreparedAssemblyChart extends CachedEntity implements TimeTableItem {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateTo;

    @ConstructorWithoutArgs
    protected PreparedAssemblyChart() {
        dateTo = null;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }
}
