/*
 * Groups report rows by a reference key, then replaces each key with values read from the
 * referenced entity. Strategies that share the same referenced class and key property name are
 * handled together. The first one to run preprocess loads the key and each sibling's referenced
 * property in batched criteria queries, then overwrites the sibling columns in every row. It then
 * sets a context flag for each sibling, so the other siblings skip the reload and only run the
 * parent preprocess.
 */
package resto.back.reports.olap.engine.impl.property;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.db.Entity;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;
import resto.utils.Functions;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

/**
 * As group field - field group by last entity projection in chain and displays this entity property value
 */
public class ReferenceFieldStrategy<Reference, RefEntity extends Entity>
        extends AbstractPropertyFieldStrategy<Reference, Comparable<?>, PropertyField>
        implements FieldGroupStrategy<Reference,  Comparable<?>>
{

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Context key whose presence shows that replacement already ran for this strategy's group of
     * siblings.
     */
    protected static final String IS_REFERENCED_DATA_LOADED_CONTEXT_KEY = "IS_REFERENCED_DATA_LOADED";

    @NotNull
    private Class<RefEntity> referencedClass;
    @NotNull
    private Property<Reference> keyProperty;
    /**
     * The property of the referenced entity whose value replaces the key in this strategy's
     * column.
     */
    @NotNull
    private ComparableProperty referencedObjectProperty;
    /**
     * Функция преобразования прочитанных значений свойства в значение поля; если не задана, значение
     * используется как есть
     */
    private Function<Object,Comparable<?>> referencedPropertyReadFunction;
    /**
     * Written to every sibling column when a non-null key has no matching referenced row.
     */
    @Nullable
    private Comparable<?> referencedDefaultValue;

    protected ReferenceFieldStrategy() {
    }

    public ReferenceFieldStrategy(String id, PropertyField field, ColumnType columnType, @NotNull Class<RefEntity> referencedClass,
                                  @NotNull Property<Reference> keyProperty, @NotNull ComparableProperty referencedObjectProperty)
    {
        // The Java type is passed as null; the column value type comes from the referenced
        // property or the read function.
        super(id, field, columnType, null);
        this.referencedClass = referencedClass;
        this.keyProperty = keyProperty;
        this.referencedObjectProperty = referencedObjectProperty;
    }

    /**
     * Groups by the field's own property, so before preprocess this strategy's entry in each row
     * holds the raw key.
     */
    @Override
    public TypedProjection getProjection(ReportBuilder reportBuilder) {
        //group by referenced property of last entity in reference
        return getProperty().typedGroupValue();
    }

    @Override
    public Comparable<?> processCriteriaResult(ReportBuilder reportBuilder, CriteriaResult criteriaResult) {
        return super.processCriteriaResult(reportBuilder, criteriaResult);
    }

    /**
     * Expects mutable row maps keyed by strategy whose entry for this strategy holds the key.
     */
    @Override
    public void preprocess(final ReportBuilder reportBuilder, Collection<Map<FieldStrategy,Comparable>> primaryData) {
        // check if current referenced data already said to be loaded
        if(!reportBuilder.getContext(this).containsKey(IS_REFERENCED_DATA_LOADED_CONTEXT_KEY)) {
            //find all strategies of same referenced class
            //select all data from referenced class
            //transform data to map for future replacement
            //replace data
            //mark fields resource loaded

            //find all references
            Collection<Reference> references = Sets.newHashSet(Iterables.transform(primaryData, new Function<Map<FieldStrategy, Comparable>, Reference>() {
                @Override
                public Reference apply(Map<FieldStrategy, Comparable> input) {
                    // The keys go into a HashSet, so each distinct key is queried once.
                    return  (Reference) input.get(ReferenceFieldStrategy.this);
                }
            }));

            //select all references data
            Map<TypedProjection<?>, ReferenceFieldStrategy> projectionsMap = Maps.uniqueIndex(
                    Functions.filter(CollectionsUtil.filterElementsOfType(ReferenceFieldStrategy.class, (Collection) reportBuilder.getFieldStrategies()),
                        (ReferenceFieldStrategy input) -> input.getReferencedClass().equals(getReferencedClass())
                                && input.getKeyProperty().getName().equals(getKeyProperty().getName())),
                   new Function<ReferenceFieldStrategy,TypedProjection<?>>() {
                        // Guava's uniqueIndex throws IllegalArgumentException if two siblings give
                        // equal projections. The map includes this strategy whenever the builder
                        // lists it.
                        @Override
                        public TypedProjection<?> apply(@Nullable ReferenceFieldStrategy input) {
                            return input.getReferencedObjectProperty().typedValue();
                        }
                    }
            );
            // The key is projected first so each result row can be matched back to report rows.
            final TypedProjection<Reference> keyProjection = keyProperty.typedValue();
            List<CriteriaResult> criteriaResults = PropertyUtil.split1(references, referencesPart -> {
                ProjectionBuilder projectionBuilder = new ProjectionBuilder();
                projectionBuilder.append(keyProjection);
                projectionBuilder.appendAll(projectionsMap.keySet());
                // Each query is restricted to the keys in the part that split1 passes in.
                Criteria criteria = HibernateSession.get().createCriteria(referencedClass).add(keyProperty.isIn(referencesPart));
                return projectionBuilder.buildAndList(criteria);
            });

            //extract all reference replacing data
            //group together all values of same key
            Map<Reference, Map<ReferenceFieldStrategy, Comparable<?>>> referenceValuesMap = new LinkedHashMap<Reference, Map<ReferenceFieldStrategy, Comparable<?>>>();
            // Collects every replacement value per sibling; it is used later to recognise rows
            // whose key was already replaced.
            Multimap<ReferenceFieldStrategy,Comparable<?>> referenceAllValuesMap = LinkedHashMultimap.create();
            for (CriteriaResult criteriaResult : criteriaResults) {
                Map<ReferenceFieldStrategy, Comparable<?>> values = new LinkedHashMap<ReferenceFieldStrategy, Comparable<?>>();
                for (Map.Entry<TypedProjection<?>, ReferenceFieldStrategy> projectionEntry : projectionsMap.entrySet()) {
                    ReferenceFieldStrategy strategy = projectionEntry.getValue();
                    Object value = criteriaResult.get(projectionEntry.getKey());
                    Function<Object,Comparable<?>> function = strategy.getReferencedPropertyReadFunction();
                    // Without a read function the raw value is cast, so a value that is not
                    // Comparable fails with ClassCastException.
                    Comparable<?> referenceValue = function!=null ? function.apply(value) : (Comparable<?>) value;
                    values.put(strategy, referenceValue);
                    referenceAllValuesMap.put(strategy, referenceValue);
                }
                // If a key appears in more than one result row, the later row's values win.
                referenceValuesMap.put(criteriaResult.get(keyProjection), values);
            }

            for (Map<FieldStrategy, Comparable> primaryDataRow : primaryData) {

                Reference reference = (Reference)primaryDataRow.get(this);
                Map<ReferenceFieldStrategy, Comparable<?>> rowReplaceMap = referenceValuesMap.get(reference);
                // A null key, or a key found among the values already written, is only traced.
                // Otherwise, for example key 42 with no entity row, a warning is logged and each
                // sibling column gets that sibling's default.
                if (rowReplaceMap == null) {
                    // if reference is null or these values already replaced due to multiple reference fields - it is ok
                    if(reference == null || referenceAllValuesMap.containsValue(reference)) {
                        if(LOG.isTraceEnabled())
                            LOG.trace(String.format("Reference is already replaced with %s in %s. Data row: %s", reference, ReferenceFieldStrategy.this, primaryDataRow));
                    }
                    else {
                        LOG.warn.format("No replacements found for reference %s of %s. Data row: %s", reference, ReferenceFieldStrategy.this, primaryDataRow);
                        for (ReferenceFieldStrategy strategy : projectionsMap.values()) {
                            primaryDataRow.put(strategy, strategy.getReferencedDefaultValue());
                        }
                    }
                    // Rows without a replacement map skip the putAll below.
                    continue;
                }
                if(LOG.isTraceEnabled())
                    LOG.trace(String.format("Reference %s will be replaced with %s in %s", reference, rowReplaceMap, primaryDataRow));
                // Overwrites every sibling column, including this strategy's own column, so the
                // key is replaced by the referenced value.
                primaryDataRow.putAll(rowReplaceMap);
            }

            // mark that replacement is done for fields projected from the same referenced entities as current reference strategy
            for(ReferenceFieldStrategy referenceFieldStrategy:projectionsMap.values()) {
                // The flag goes into each sibling's context; this strategy is marked only if it
                // was among the siblings found.
                reportBuilder.getContext(referenceFieldStrategy).put(IS_REFERENCED_DATA_LOADED_CONTEXT_KEY, true);
            }

        }
        // Runs on every call, whether replacement happened now or earlier.
        super.preprocess(reportBuilder, primaryData);
    }

    @NotNull
    public Property<Reference> getKeyProperty() {
        return keyProperty;
    }

    public void setKeyProperty(@NotNull Property<Reference> keyProperty) {
        this.keyProperty = keyProperty;
    }

    public void setKeyPropertyName(@NotNull String keyPropertyName) {
        // Builds a plain Property from the name.
        this.keyProperty = new Property<Reference>(keyPropertyName);
    }

    @NotNull
    public Class<RefEntity> getReferencedClass() {
        return referencedClass;
    }

    public void setReferencedClass(@NotNull Class<RefEntity> referencedClass) {
        this.referencedClass = referencedClass;
    }

    /**
     * Optional; when null, read values are cast directly.
     */
    public Function<Object, Comparable<?>> getReferencedPropertyReadFunction() {
        return referencedPropertyReadFunction;
    }

    public void setReferencedPropertyReadFunction(Function<Object, Comparable<?>> referencedPropertyReadFunction) {
        this.referencedPropertyReadFunction = referencedPropertyReadFunction;
    }

    @NotNull
    public ComparableProperty getReferencedObjectProperty() {
        return referencedObjectProperty;
    }

    public void setReferencedObjectProperty(@NotNull ComparableProperty referencedObjectProperty) {
        this.referencedObjectProperty = referencedObjectProperty;
    }

    public void setReferencedObjectPropertyName(String referencedObjectPropertyName) {
        // Builds a ComparableProperty from the name.
        referencedObjectProperty = new ComparableProperty(referencedObjectPropertyName);
    }

    @Nullable
    public Comparable<?> getReferencedDefaultValue() {
        return referencedDefaultValue;
    }

    public void setReferencedDefaultValue(@Nullable Comparable<?> referencedDefaultValue) {
        this.referencedDefaultValue = referencedDefaultValue;
    }
}
