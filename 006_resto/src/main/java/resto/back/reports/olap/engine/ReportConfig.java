package resto.back.reports.olap.engine;

import java.util.Collection;
import java.util.Map;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.OlapReports;

/**
 * Describes a base report: its entity, its fields and the strategies available for them.
 */
public interface ReportConfig {

    Class<?> getBaseEntityClass();
    @NotNull
    OlapReports getBaseReportType();

    Collection<Field> getFields();

    /**
     * Condition that every row of the report meets, whatever its filters; null if there is none.
     */
    @Nullable
    Criterion getRestriction();

    /**
     * Strategies of the given class keyed by name.
     */
    @NotNull
    <T extends FieldStrategy> Map<String, T> getStrategiesMap(Class<T> strategyClass);

    /**
     * Получить все возможные стратегии, которые можно использовать в отчете
     * @param strategyClass ограничение на стратегии, которые нас интересуют
     * @param <T> ограничение на стратегии, которые нас интересуют
     * @return коллекция стратегий
     */
    @NotNull
    <T extends FieldStrategy> Collection<T> getStrategies(Class<T> strategyClass);
}
