package resto.back.reports.olap.engine.impl;

import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportConfig;
import resto.back.reports.olap.engine.Tag;

/**
 * Абстрактная имплементация поля для извлечения данных.
 */
public class AbstractField implements Field {
    // это: id поля
    private String id;
    // эти: массив стратегий построения и рассчёта данных в отчётах
    private Set<FieldStrategy> strategies = Sets.newLinkedHashSet();

    // эти: массив тегов для всех стратегий построения и рассчёта данных в отчётах
    private Set<Tag> tags;

    // это: конфигурация отчёта
    private ReportConfig config;

    // это: краткое описание поля
    private String description;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<FieldStrategy> getStrategies() {
        // Returns the live set, not a copy; autoCreateFilterStrategies adds to it through this
        // getter, so a set assigned via setStrategies must be mutable.
        return strategies;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends FieldStrategy> Set<T> getStrategies(Class<T> type) {
        // Builds a fresh linked set on each call, so callers may modify it freely; iteration order
        // follows the order of the field's strategies.
        Set<T> typedStrategies = Sets.newLinkedHashSet();
        for (FieldStrategy strategy : getStrategies()) {
            // Matches subclasses and implementors of the requested type too, so one strategy can
            // appear in results for several interface types.
            if (type.isAssignableFrom(strategy.getClass())) {
                typedStrategies.add((T) strategy);
            }
        }

        return typedStrategies;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Tag> getTags() {
        // A null tag set reads as empty, so callers never have to check for null.
        return tags != null ? tags : Collections.<Tag>emptySet();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Replaces the whole set; init later adds default filter strategies to it, so an unmodifiable
     * set would make init fail.
     */
    public void setStrategies(Set<FieldStrategy> strategies) {
        this.strategies = strategies;
    }

    /**
     * Задаёт набор тегов.
     *
     * @param tags набор тегов
     */
    public void setTags(Set<Tag> tags) {
        this.tags = tags;
    }

    @Override
    public void init(final ReportConfig config) {
        // Order matters: strategies get their field first, which recomputes their canonical ids,
        // and only then are filter ids compared against group canonical ids.
        this.config = config;
        for (FieldStrategy strategy : getStrategies()) {
            if (strategy instanceof AbstractFieldStrategy) {
                ((AbstractFieldStrategy) strategy).setField(this);
            }
        }
        // Default filters must exist before the value providers are assigned, or the created
        // filters would be left without a provider.
        autoCreateFilterStrategies();
        autoConfigFilterStrategies();
    }

    /**
     * Метод добавляет к полю по необходимости неявные стратегии фильтрации.
     * - Для каждой стратегии группировки добавляет стратегию фильтрации, если таковой нет.
     */
    protected void autoCreateFilterStrategies() {
        // The filter id view is lazy, so it is read after the loop starts; new filters added in
        // the loop are not seen by it, which is harmless because each group canonical id is
        // handled once.
        final Collection<FieldGroupStrategy> groupStrategies = this.getStrategies(FieldGroupStrategy.class);
        final Collection<String> filterStrategyIds = Collections2.transform(
                this.getStrategies(FieldFilterStrategy.class),
                FieldStrategy.STRATEGY_ID_FUNCTION
        );

        for (FieldGroupStrategy groupStrategy : groupStrategies) {
            // A group strategy is matched to a filter by canonical id, for example a field with id
            // "a" and group id "b" needs a filter with id "a.b".
            if (!filterStrategyIds.contains(groupStrategy.getCanonicalId())) {
                final FieldFilterStrategy defaultFilterStrategy = createDefaultFilterStrategy(groupStrategy);
                // Subclasses may return null to skip adding a default filter for a given group
                // strategy.
                if (defaultFilterStrategy != null) {
                    this.getStrategies().add(defaultFilterStrategy);
                }
            }
        }
    }

    /**
     * Назначает стратегиям фильтрации провайдеры значений, если они ещё не заданы.
     */
    private void autoConfigFilterStrategies() {
        for (FieldFilterStrategy filterStrategy : this.getStrategies(FieldFilterStrategy.class)) {
            if (filterStrategy.getFilteringValuesProvider() == null) {
                filterStrategy.initFilteringValuesProvider();
            }
        }
    }

    /**
     * Создаёт стратегию фильтрации по умолчанию для стратегии группировки, у которой нет своей.
     * По умолчанию возвращается фильтр-стратегия FieldAfterLoadFilterStrategy.
     */
    @Nullable
    protected FieldFilterStrategy createDefaultFilterStrategy(FieldGroupStrategy groupStrategy) {
        return createFieldAfterLoadFilterStrategy(groupStrategy);
    }

    /**
     * Создаёт фильтр-стратегию на базе стратегии группировки для фильтрации
     * по результатам вычисления поля.
     */
    @Nullable
    protected FieldFilterStrategy createFieldAfterLoadFilterStrategy(FieldGroupStrategy groupStrategy) {
        // Copies id, type and enum class from the group strategy so the filter's canonical id
        // equals the group's and the enum check passes for ENUM columns.
        final FieldAfterLoadFilterStrategy filterStrategy = new FieldAfterLoadFilterStrategy(
                groupStrategy.getId(),
                this,
                groupStrategy.getColumnType(),
                groupStrategy.getEnumClass()
        );
        // Points the filter at the group strategy it should read values from when filtering in
        // memory.
        filterStrategy.setFilteringStrategyId(groupStrategy.getCanonicalId());
        filterStrategy.setVisibility(groupStrategy.getVisibility());
        filterStrategy.setStartBalanceOptimizable(groupStrategy.isStartBalanceOptimizable());
        return filterStrategy;
    }

    @Override
    public ReportConfig getConfig() {
        return config;
    }
}
