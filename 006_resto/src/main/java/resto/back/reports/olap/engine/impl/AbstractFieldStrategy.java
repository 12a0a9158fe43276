package resto.back.reports.olap.engine.impl;

import com.google.common.base.Function;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.InitializingBean;

import resto.RestoException;
import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.FieldVisibility;
import resto.back.reports.olap.engine.OlapReportData;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.Tag;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;
import resto.utils.collect.ComparatorUtil;

/**
 * Базовая имплементация стратегии работы с данными поля
 *
 * @param <TProj> класс данных в проекции запросов к бд для этой стратегии. Значение читается из CriteriaResult
 * в processCriteriaResult
 * @param <TResult> класс данных, возвращаемый методом processCriteriaResult, преобразуется значение проекции
 * вызовом readFunction. Должен имплементить Comparable, т.к. используется для сравнения
 * @param <TField> класс поля, к которому относится стратегия
 */
public abstract class AbstractFieldStrategy<TProj, TResult extends Comparable, TField extends Field>
        implements FieldStrategy<TProj, TResult>, Comparator<TResult>, InitializingBean {
    /**
     * Joins field id and strategy id, for example field "a" with strategy "b" gives "a.b".
     */
    private static final String CANONICAL_DELIMITER = ".";

    /**
     * Компаратор для значений
     */
    private final Comparator<TResult> comparator = ComparatorUtil.naturalNullsFirst();
    // это: id стратегии
    private String id;
    // это: Поле, к которому относится стратегия
    private TField field;
    // это: тип данных, получаемых в данной стратегии
    private ColumnType columnType = ColumnType.STRING;
    // это: класс для Энума
    @Nullable private Class<TResult> enumClass;
    // это: функция, при обработке данных запроса преобразует значение проекции к TResult.
    private Function<TProj, TResult> readFunction;
    // это: Фильтр видимости полей в отчётах
    private FieldVisibility visibility;
    // это: краткое описание стратегии
    private String description;
    // это: набор тегов
    private Set<Tag> tags;
    // это: canonicalId (вычисляемый)
    private String canonicalId;

    protected AbstractFieldStrategy() {
        // Left null here so that afterPropertiesSet can tell that no visibility was configured and
        // apply PUBLIC.
        visibility = null;
    }

    protected AbstractFieldStrategy(String id, TField field, ColumnType columnType, @Nullable Class<TResult> enumClass) {
        this.id = id;
        this.field = field;
        this.columnType = columnType;
        this.enumClass = enumClass;
        // The canonical id is computed before validation so the error message can name the
        // strategy.
        calculateCanonicalId();
        validateEnumClass();
    }

    @Override // => InitializingBean
    public void afterPropertiesSet() throws Exception {
        // Checked again after property injection, because setters can change columnType and
        // enumClass after construction.
        validateEnumClass();
        if (visibility == null) {
            visibility = FieldVisibility.PUBLIC;
        }
    }

    /**
     * Проверяет согласованность данных по типу {@link #columnType} для {@link #enumClass}
     */
    private void validateEnumClass() {
        // An ENUM column needs its enum class; every other column type may leave it null.
        Validate.isTrue(columnType != ColumnType.ENUM || enumClass != null,
                "Strategy '%s' for field '%s' having type '%s' must define its enumClass", canonicalId, field, columnType);
    }

    // это 3: геттер для id стратегии
    @Override
    public String getId() {
        return id;
    }

    // это 3: геттер для canonicalId стратегии
    @Override
    public String getCanonicalId() {
        return canonicalId;
    }

    protected final void calculateCanonicalId() {
        // Without a field the canonical id starts with the text "null", for example "null.b", or
        // is null when the id is empty.
        final String fieldId = (getField() != null) ? getField().getId() : null;
        // An empty strategy id makes the canonical id equal to the field id alone.
        canonicalId = StringUtils.isEmpty(getId())
                ? fieldId
                : fieldId + CANONICAL_DELIMITER + getId()
        ;
    }

    // это 3: геттер для вычисляемого названия стратегии (по умолчанию отсутствует)
    @Override
    @Nullable
    public String getCalculableCaption() {
        return null;
    }

    // это 3: геттер для типа данных стратегии
    @Override
    public ColumnType getColumnType() {
        return columnType;
    }

    // это 3: геттер для класса для Энума
    @Override
    @Nullable
    public Class<TResult> getEnumClass() {
        return enumClass;
    }

    // это 3: геттер для поля, к которому относится стратегия
    @Override
    public TField getField() {
        return field;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public TResult processCriteriaResult(ReportBuilder reportBuilder, CriteriaResult criteriaResult) {
        // получение проекции к этой стратегии
        try {
            final TypedProjection<TProj> projection = reportBuilder.getProjectionForFieldStrategy(this);
            // With no projection for this strategy the value is null, and the read function still
            // receives that null.
            final TProj value = projection != null ? criteriaResult.get(projection) : null;

            if (getReadFunction() != null) {
                // трансформация к целевому типу функцией чтения
                return getReadFunction().apply(value);
            } else {
                // Unchecked cast; without a read function the projection type must already match
                // TResult.
                return (TResult) value;
            }
        } catch (RuntimeException e) {
            // Context is attached as a suppressed exception so the original exception type and
            // stack are kept when it is rethrown.
            e.addSuppressed(RestoException.format(
                    "That %s occurred while executing read function of OLAP strategy '%s' of type '%s'. Field: %s. Function: %s",
                    e.getClass().getSimpleName(), getCanonicalId(), getColumnType(), getField(), getReadFunction())
            );
            throw e;
        }
    }

    // это 3: сеттер для id стратегии
    public void setId(String id) {
        this.id = id;
        // Recomputed on every change of id or field so the canonical id never goes stale.
        calculateCanonicalId();
    }

    // это 3: сеттер для поля, к которому относится стратегия
    public void setField(TField field) {
        this.field = field;
        calculateCanonicalId();
    }

    // это 3: сеттер для типа данных
    public void setColumnType(ColumnType columnType) {
        this.columnType = columnType;
    }

    // это 3: сеттер для класса для Энума
    public void setEnumClass(@Nullable Class<TResult> enumClass) {
        this.enumClass = enumClass;
    }

    // это 3: геттер для преобразующей функции для полученных значений
    @Override
    public Function<TProj, TResult> getReadFunction() {
        return readFunction;
    }

    // это 3: сеттер для преобразующей функции для полученных значений
    public void setReadFunction(Function<TProj, TResult> readFunction) {
        this.readFunction = readFunction;
    }

    // это 3: шаблон для метода подготовки начальных данных отчёта
    @Override
    public void contextPrepare(ReportBuilder reportBuilder) {
    }

    // это 3: шаблон для метода предварительной обработки отчёта
    @Override
    public void preprocess(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> preliminaryData) {
    }

    // это 3: шаблон для метода обработки результатов отфильтрованных данных
    @Override
    public void processFiltered(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> filteredData) {
    }

    // это 3: шаблон для метода пост-обработки отчёта
    @Override
    public void postprocess(ReportBuilder reportBuilder, OlapReportData postprocessedData) {
    }

    // это 3: шаблон для метода очистки ресурсов
    @Override
    public void cleanup(ReportBuilder reportBuilder) {
    }

    /**
     * Метод сравнивает два значения входящие в группировку
     */
    @Override
    public int compare(TResult t1, TResult t2) {
        // Nulls sort before all other values, with natural ordering for the rest.
        return this.comparator.compare(t1, t2);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public FieldVisibility getVisibility() {
        // Null until afterPropertiesSet runs for instances that are not built through the
        // property-injection path.
        return visibility;
    }

    public void setVisibility(@NotNull FieldVisibility visibility) {
        this.visibility = visibility;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    /**
     * Задаёт краткое описание стратегии.
     *
     * @param description краткое описание стратегии
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Tag> getTags() {
        // Field tags are merged with strategy tags into a new set, so changes to the result do not
        // affect either source.
        final Set<Tag> result = (getField() != null)
                ? Sets.newHashSet(getField().getTags())
                : new HashSet<Tag>();

        if (tags != null) {
            result.addAll(tags);
        }
        return result;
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
    public String toString() {
        // The canonical id doubles as the text form, so it appears directly in log and error
        // messages.
        return this.getCanonicalId();
    }
}
