package resto.back.reports.olap.engine;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterExcludeValuesCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterIncludeValuesCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterRangeCriteria;
import resto.db.DataClassEntityField;
import resto.db.hibernate.Property;
import resto.utils.DateUtils;

/**
 * Критерий фильтрации. Основной интерфейс для любого критерия фильтрации.
 * <p>
 * Позволяет проверить объект на соответствие критерию и получить критерий гибернейта для построения запроса в базу.
 */
@DataClassEntityField
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "filterType")
@JsonSubTypes({
        // These names are the values of the JSON "filterType" property. Renaming one stops JSON
        // that uses the old name from mapping to its class.
        @JsonSubTypes.Type(value = FilterDateRangeCriteria.class, name = "DateRange"),
        @JsonSubTypes.Type(value = FilterExcludeValuesCriteria.class, name = "ExcludeValues"),
        @JsonSubTypes.Type(value = FilterIncludeValuesCriteria.class, name = "IncludeValues"),
        @JsonSubTypes.Type(value = FilterRangeCriteria.class, name = "Range")}
)
public abstract class FilterCriteria<T> implements Predicate<T> {

    // Identity inverse: each value maps to a one-element collection of itself, so the criterion
    // targets a property of the same type. Every call returns a new function object.
    public static <T> Function<T, Collection<T>> bypassInverseFunction() {
        return new Function<T, Collection<T>>() {
            @Override
            public Collection<T> apply(T t) {
                return Collections.singleton(t);
            }
        };
    }

    /**
     * Возвращает критерий Гибернейта, соответствующий критерию фильтрации. Это позволит в запросе выполнить ту же фильтрацию.
     *
     * @param property гибернейтовское свойство. {@code null} не допускается.
     *
     * @return гибернейтовский критерий. Никогда не null.
     */
    @NotNull
    public Criterion createCriterion(@NotNull Property<T> property) {
        // Delegates with the identity inverse, so a criterion on T is built directly against a
        // Property<T>.
        final Criterion criterion = createCriterion(property, FilterCriteria.<T>bypassInverseFunction());
        return criterion;
    }

    @NotNull
    public abstract <R> Criterion createCriterion(@NotNull Property<R> property, @NotNull Function<T, Collection<R>> inverseFunction);

    /**
     * Возвращает количество параметров, добавляемых в запрос к БД.
     *
     * @return количество параметров
     */
    public abstract int getCriterionParametersCount();

    /**
     * Возвращает количество параметров, добавляемых в запрос к БД.
     *
     * @param inverseFunction функция для получения множества элементов свойства, для которых критерий
     *                        фильтрации применяется
     * @return количество параметров
     */
    public abstract <R> int getCriterionParametersCount(@NotNull Function<T, Collection<R>> inverseFunction);

    public abstract Set<OlapFilterError> validateDateValues(@NotNull FieldFilterStrategy<?, ?, FilterCriteria<T>> strategy);

    @Nullable
    protected Date parseOlapDateField(@Nullable Object dateSource) {
        // A missing date stays null rather than being parsed.
        if (dateSource == null) {
            return null;
        }
        // A Date is returned as is; any other object goes to DateUtils.parseIsoDate.
        return (dateSource instanceof Date) ? (Date) dateSource : DateUtils.parseIsoDate(dateSource);
    }
}
