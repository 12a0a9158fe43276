/*
 * Loads entities that carry their own date. A period check in memory reads the date through the
 * timestamp function, while a period load filters the query on dateProperty. Whether entities are
 * cacheable, and whether an entity without a date belongs to every period, are fixed by the
 * constructor.
 */
package resto.db.loaders;

import com.google.common.base.Function;

import java.util.Collection;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.UpdatableConversionContext;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.TypedCriteria;
import resto.index.IntervalCriteria;
import resto.utils.DateInterval;

/**
 * Загрузчик сущностей со своей датой (временной меткой): за период загружаются только сущности,
 * дата которых попадает в период; запрос к базе ограничивается по свойству даты.
 *
 * @param <T> тип сущностей
 */
public class TimestampedEntityLoader<T extends CachedEntity> extends HibernateEntityLoader<T> {

    /**
     * loadAll filters the query on this property, while isInInterval reads the timestamp function.
     * The two decide the same question in two places.
     */
    @NotNull
    private final ComparableProperty<Date> dateProperty;
    @NotNull
    private final Function<? super T, Date> timestamp;
    private final boolean cacheable;
    /** Whether an entity without a date counts as inside every period. */
    private final boolean nullTimestampInInterval;

    public TimestampedEntityLoader(@NotNull Class<? super T> rootClass, @NotNull ComparableProperty<Date> dateProperty,
                                   @NotNull Function<? super T, Date> timestamp, boolean cacheable, boolean nullTimestampInInterval) {
        super(rootClass);
        this.dateProperty = dateProperty;
        this.timestamp = timestamp;
        this.cacheable = cacheable;
        this.nullTimestampInInterval = nullTimestampInInterval;
    }

    @Override
    public boolean isCacheable() {
        return cacheable;
    }

    @Override
    public boolean isInInterval(T entity, IntervalCriteria<Date> dateInterval) {
        Date date = timestamp.apply(entity);
        // A null date gives the constructor flag. Any other date is tested with
        // IntervalCriteria.contains.
        return date == null ? nullTimestampInInterval : IntervalCriteria.contains(dateInterval, date);
    }

    @Override
    public Collection<T> loadAll(@Nullable DateInterval time, UpdatableConversionContext conversion) {
        // A SQL BETWEEN never matches a null date. So when undated entities must count as inside,
        // the date condition cannot be used and the base loading runs instead.
        if (time == null || nullTimestampInInterval) {
            return super.loadAll(time, conversion);
        }
        IntervalCriteria<Date> interval = time.toBetweenIncludingLower();
        // Each bound is inclusive exactly when it is not strict. For example, a non-strict lower
        // bound keeps entities dated exactly at the start.
        return TypedCriteria.forClass(getDataClass())
                .add(dateProperty.between(interval.getFrom(), !interval.isStrictFrom(), interval.getTo(), !interval.isStrictTo()))
                .list();
    }
}
