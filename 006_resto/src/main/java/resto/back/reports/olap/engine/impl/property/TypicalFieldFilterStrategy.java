package resto.back.reports.olap.engine.impl.property;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.Map;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.FieldAfterLoadFilterStrategy;
import resto.back.reports.olap.engine.impl.FilteringValuesProvidersFactory;
import resto.db.hibernate.Property;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;

/**
 * Типичная реализация стратегии фильтрации по полю отчёта.
 *
 * @param <TProj> тип значения, которое можно получить по ссылке на элемент
 * @param <TResult> тип результата отчёта
 * @param <P> тип свойства, по которому идет фильтрация
 */
public class TypicalFieldFilterStrategy<TProj, TResult extends Comparable<?>, P extends PropertyField>
        extends AbstractPropertyFieldStrategy<TProj, TResult, P>
        implements FieldFilterStrategy<TProj, TResult, FilterCriteria<TResult>> {

    /**
     * Source provider of values for filtering.
     */
    @Nullable
    private FilteringValuesProvider<TResult, TProj> filteringValuesProvider;

    /**
     * In-memory filter strategy. It is created only when this field is also grouped in the report,
     * so the filter is applied in memory, by group values.
     */
    private volatile FieldAfterLoadFilterStrategy<TProj, TResult> inMemoryFilterStrategy;

    /**
     * Статическая функция, определяющая по запрошенным значениям хранимый DAO набор значений из БД.
     */
    @Nullable
    private Function<TResult, Collection<TProj>> staticInverseFunction;

    public TypicalFieldFilterStrategy() {
    }

    public TypicalFieldFilterStrategy(String id, P field, ColumnType columnType,
                                      @Nullable Class<TResult> enumClass) {
        super(id, field, columnType, enumClass);
    }

    @Nullable
    protected FieldAfterLoadFilterStrategy<TProj, TResult> createInMemoryFilterStrategy() {
        // If query filter needed, but not required in memory, then don't need in-memory filter at all
        // Same is true if there is no group by this field
        if (!isQueryFilterRequired() || isInMemoryFilterRequired()) {
            // The in-memory strategy is built only when the report config also has a group
            // strategy under the same canonical id, so the filter can match against group values.
            if (getField() != null && getField().getConfig().getStrategiesMap(FieldGroupStrategy.class).
                    containsKey(getCanonicalId())) {
                FieldAfterLoadFilterStrategy<TProj, TResult> fieldStrategy = new FieldAfterLoadFilterStrategy<TProj, TResult>(getCanonicalId());
                // The start-balance flag is copied so the in-memory filter keeps the same
                // optimization as this strategy.
                fieldStrategy.setStartBalanceOptimizable(isStartBalanceOptimizable());
                return fieldStrategy;
            }
        }

        return null;
    }

    @Override
    public TypedProjection<TProj> getProjection(ReportBuilder builder) {
        // A filter strategy adds no projection of its own; the values come from the group strategy
        // with the same canonical id.
        return null;
    }

    public FieldGroupStrategy getSourceGroupStrategy(ReportBuilder builder) {
        return builder.getReportConfig().getStrategiesMap(FieldGroupStrategy.class).get(getCanonicalId());
    }

    /**
     * Создаёт критерий запроса по свойству поля, при наличии обратной функции — с её использованием.
     *
     * @param filterCriteria критерий
     */
    @Override
    public Criterion createCriterion(FilterCriteria<TResult> filterCriteria) {
        Property prop = getProperty();
        if (prop != null) {
            // A raw Function is used because the criteria API takes an inverse of unchecked type;
            // with it, requested report values are turned back into stored values before the
            // criterion is built.
            Function inverse = getInverseFunction();
            return (inverse != null) ? filterCriteria.createCriterion(prop, inverse) : filterCriteria.createCriterion(prop);
        } else {
            // Null means no query criterion, so filtering for this field is left to memory.
            return null;
        }
    }

    /**
     * Returns static inverse function if it is set, otherwise returns inverse function from
     * FilteringValuesProvider if it is set, otherwise returns null
     *
     * @return inverse function
     */
    @Nullable
    protected Function<TResult, Collection<TProj>> getInverseFunction() {
        // A static inverse function takes priority over the provider's, so setting one overrides
        // the provider without replacing it.
        if (staticInverseFunction != null) {
            return staticInverseFunction;
        } else {
            FilteringValuesProvider<TResult, TProj> provider = getFilteringValuesProvider();
            return (provider != null) ? provider.getInverseFunction() : null;
        }
    }

    @Override
    @Nullable
    public Predicate<Map<FieldStrategy, Object>> createInMemoryFilter(@NotNull ReportBuilder builder, @NotNull FilterCriteria<TResult> crit) {
        // Without a group-based strategy, the row value stored under this strategy's own key is
        // tested directly; a null row value reaches crit.apply as null.
        return inMemoryFilterStrategy != null ? inMemoryFilterStrategy.createInMemoryFilter(builder, crit) : new Predicate<Map<FieldStrategy, Object>>() {
            @Override
            public boolean apply(Map<FieldStrategy, Object> rowMap) {
                return crit.apply((TResult) rowMap.get(TypicalFieldFilterStrategy.this));
            }
        };
    }

    @Override
    public int getCriterionParametersCount(@NotNull ReportBuilder builder, @NotNull FilterCriteria<TResult> crit) {
        // The parameter count must follow the same inverse-function choice as createCriterion, or
        // the counted parameters would not match the criterion actually built.
        Function inverse = getInverseFunction();
        return (inverse != null) ? crit.getCriterionParametersCount(inverse) : crit.getCriterionParametersCount();
    }

    /**
     * Implementation for simple fields.
     *
     * @return True if filtering must be done in memory.
     */
    @Override
    public boolean isInMemoryFilterRequired() {
        // If there is no filtering provider, no inverse function to convert
        // TResult to TProj, or no property, then in-memory filtering is required
        return (getFilteringValuesProvider() == null) ||
                (getFilteringValuesProvider().getInverseFunction() == null) ||
                (getProperty() == null);
    }

    /**
     * Implementation for simple fields.
     *
     * @return True if query criterion can be created for this filtering.
     */
    @Override
    public boolean isQueryFilterRequired() {
        return false;
    }

    /**
     * Source provider of values for filtering.
     *
     * @return filtering values provider
     */
    @Override
    @Nullable
    public FilteringValuesProvider<TResult, TProj> getFilteringValuesProvider() {
        return filteringValuesProvider;
    }

    /**
     * Sets source provider of values for filtering.
     *
     * @param filteringValuesProvider filtering values provider
     */
    public void setFilteringValuesProvider(@Nullable FilteringValuesProvider<TResult, TProj> filteringValuesProvider) {
        this.filteringValuesProvider = filteringValuesProvider;
    }

    /**
     * Default implementation for simple fields. Can be overloaded for non-trivial filtering strategies.
     */
    @Override
    public void initFilteringValuesProvider() {
        setFilteringValuesProvider(FilteringValuesProvidersFactory.createProviderForStrategy(this));
    }

    /**
     * Подготовка к работе в контексте запроса. Создание стратегии фильтрации в памяти для поля.
     *
     * @param builder построитель отчета
     */
    @Override
    public void contextPrepare(ReportBuilder builder) {
        super.contextPrepare(builder);

        // The strategy is created once and reused on later calls; the field is volatile so other
        // threads see the published instance.
        if (inMemoryFilterStrategy == null) {
            inMemoryFilterStrategy = createInMemoryFilterStrategy();
        }

        // Preparation is repeated on every call, even when the strategy already existed.
        if (inMemoryFilterStrategy != null) {
            inMemoryFilterStrategy.contextPrepare(builder);
        }
    }


    /**
     * Gets static inverse function.
     *
     * @return inverse function
     */
    @Nullable
    public Function<TResult, Collection<TProj>> getStaticInverseFunction() {
        return staticInverseFunction;
    }

    /**
     * Sets static inverse function.
     *
     * @param staticInverseFunction inverse function
     */
    public void setStaticInverseFunction(@Nullable Function<TResult, Collection<TProj>> staticInverseFunction) {
        this.staticInverseFunction = staticInverseFunction;
    }
}
