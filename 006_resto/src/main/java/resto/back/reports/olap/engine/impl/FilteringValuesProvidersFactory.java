/*
 * Supplies the candidate values for a report filter by finding the group strategy behind a filter
 * strategy and choosing a values provider from that strategy's concrete kind.
 * createProviderForStrategy resolves the group strategy through the field's report config.
 * createProviderForGroupStrategy then tries, in order: the strategy itself, a payment provider, a
 * reference-entity provider, and, for property fields, a provider built from the property's
 * resolved type. For boolean and enum properties marked with OlapNullToDefault whose strategy has
 * no read function yet, a map-based read function is stored on the strategy as a side effect, so
 * null reads become the annotated default.
 */
package resto.back.reports.olap.engine.impl;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransactionPart;
import resto.back.reports.MappedBoolean;
import resto.back.reports.olap.custom.payments.OrderPaymentTransactionStrategy;
import resto.back.reports.olap.custom.payments.PaymentFilterValuesProvider;
import resto.back.reports.olap.custom.transactions.ATransactionPropertyGroupStrategy;
import resto.back.reports.olap.custom.transactions.AccountingTransactionPartPropertyGroupStrategy;
import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.impl.filter.ConstantFilteringValuesProvider;
import resto.back.reports.olap.engine.impl.filter.PersistedEntityFilterValuesProvider;
import resto.back.reports.olap.engine.impl.filter.ReferenceEntityFilterValuesProvider;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.back.reports.olap.engine.impl.property.ReferenceFieldStrategy;
import resto.back.reports.olap.functions.FunctionChain;
import resto.back.reports.olap.functions.MapFunction;
import resto.back.reports.olap.functions.ObjectPropertyFunction;
import resto.back.sales.dao.OlapNullToDefault;
import resto.db.PersistedEntity;
import resto.db.hibernate.Property;
import resto.db.metadata.ClassMetaData;
import resto.utils.reflect.ReflectionUtil;

public class FilteringValuesProvidersFactory {

    /**
     * Создает и возвращает провайдер значений фильтрации по заданной стратегии фильтрации.
     *
     * @param filterStrategy - стратегия фильтрации
     * @return провайдер значений фильтрации
     */
    public static <T extends Comparable<?>, E> FilteringValuesProvider<T, E> createProviderForStrategy(FieldFilterStrategy<?, T, FilterCriteria<T>> filterStrategy) {
        // The map covers the strategies of every field in the report, keyed by canonical id, and
        // is rebuilt on each call.
        Map<String,FieldGroupStrategy> groupStrategyMap = filterStrategy.getField().getConfig().getStrategiesMap(FieldGroupStrategy.class);
        // After-load filters name their group strategy by filtering strategy id, and other filters
        // share their own canonical id with it; when no entry matches, groupStrategy is null, no
        // instanceof branch below passes, and the result is null.
        FieldGroupStrategy<?, T> groupStrategy = filterStrategy instanceof FieldAfterLoadFilterStrategy
                ? groupStrategyMap.get(((FieldAfterLoadFilterStrategy) filterStrategy).getFilteringStrategyId())
                : groupStrategyMap.get(filterStrategy.getCanonicalId());
        // The cast is unchecked, and the value can be null even though this method is not marked
        // @Nullable.
        return (FilteringValuesProvider<T, E>)createProviderForGroupStrategy(groupStrategy);
    }

    @Nullable
    private static <T extends Comparable<?>, E> FilteringValuesProvider<T, E> createProviderForGroupStrategy(FieldGroupStrategy groupStrategy) {
        @Nullable FilteringValuesProvider<T, E> result = null;
        if (groupStrategy instanceof FilteringValuesProvider) {
            result = (FilteringValuesProvider)groupStrategy;
        } else if (groupStrategy instanceof OrderPaymentTransactionStrategy) {
            // Payment strategies get a provider built on their transaction result function rather
            // than on a property type.
            result = (FilteringValuesProvider) new PaymentFilterValuesProvider(((OrderPaymentTransactionStrategy) groupStrategy).getTransactionResultFunction());
        } else if (groupStrategy instanceof ReferenceFieldStrategy) {
            ReferenceFieldStrategy referenceFieldStrategy = (ReferenceFieldStrategy)groupStrategy;
            Class<E> baseEntityClass = referenceFieldStrategy.getReferencedClass();
            // Filter values come from the referenced class: the referenced object property read is
            // chained with the strategy's referenced property read function, while entityFunction
            // reads the key property used to match entities.
            Function<E, T> readFunction = new FunctionChain(new ObjectPropertyFunction(referenceFieldStrategy.getReferencedObjectProperty().getName()),
                    referenceFieldStrategy.getReferencedPropertyReadFunction());
            Function entityFunction = new ObjectPropertyFunction(referenceFieldStrategy.getKeyProperty().getName());
            result = createProviderForReferenceClass(baseEntityClass, readFunction, entityFunction);
        } else if (groupStrategy instanceof AbstractFieldStrategy) {
            AbstractFieldStrategy<E, T, ?> typedGroupStrategy = (AbstractFieldStrategy<E, T, ?>)groupStrategy;
            Function<E, T> readFunction = typedGroupStrategy.getReadFunction();
            // Only property fields get a provider built from the type; other strategies fall
            // through to the read-function check at the end.
            if (groupStrategy.getField() instanceof PropertyField) {
                Property property = getProperty(groupStrategy);
                Class baseEntityClass;
                if (groupStrategy instanceof AccountingTransactionPartPropertyGroupStrategy
                        || groupStrategy instanceof ATransactionPropertyGroupStrategy) {
                    // У группировок по транзакциям свойство ищется в классе проводки транзакции
                    baseEntityClass = AccountingTransactionPart.class;
                } else {
                    baseEntityClass = groupStrategy.getField().getConfig().getBaseEntityClass();
                }
                // This stays null when any segment of the property path is not found, and in that
                // case no type-based provider is built.
                @Nullable Class<E> propertyType = (Class)getPropertyFieldType(baseEntityClass, property);
                if (propertyType != null) {
                    // This can replace a null read function with an enum mapping; if it still
                    // returns null, no class-based provider is made.
                    readFunction = updateReadFunctionIfNecessary(groupStrategy, typedGroupStrategy, readFunction,
                            propertyType);
                    if (readFunction != null) {
                        // This can still be null for property types other than entities, booleans
                        // and enums.
                        result = createProviderForClass(propertyType, readFunction);
                    }
                }
            }
            // Fallback: a read function that can list its own values serves as the provider.
            if (result == null && readFunction instanceof FilteringValuesProvider) {
                result = (FilteringValuesProvider) readFunction;
            }
        }
        return result;
    }

    @Nullable
    private static <T extends Comparable<?>, E> Function<E, T> updateReadFunctionIfNecessary(FieldGroupStrategy groupStrategy,
                                                                                          AbstractFieldStrategy<E, T, ?> typedGroupStrategy,
                                                                                          Function<E, T> readFunction,
                                                                                          Class<E> propertyType) {
        // An existing read function is kept as is, so the null-to-default mapping is only
        // installed when the strategy has none.
        if (readFunction != null) {
            return readFunction;
        }

        Class<? extends Enum> enumClass = null;
        Map<E, T> replacementMap = null;
        // Boolean properties take their enum from the group strategy, and that enum must carry
        // OlapNullToDefault.
        if (ReflectionUtil.isAnyBoolean(propertyType)
                && groupStrategy.getEnumClass() != null
                && groupStrategy.getEnumClass().isAnnotationPresent(OlapNullToDefault.class)) {
            enumClass = groupStrategy.getEnumClass();

            // Only MappedBoolean enums build a map; any other annotated enum leaves replacementMap
            // null, and the method returns null. Example: constants YES and NO mapped to true and
            // false give {true→YES, false→NO}, and null is added below.
            if (MappedBoolean.class.isAssignableFrom(enumClass)) {
                MappedBoolean[] enumValues = (MappedBoolean[]) enumClass.getEnumConstants();
                // Guava uniqueIndex throws if two constants map to the same boolean.
                Map<Boolean, MappedBoolean> booleanMap = Maps.uniqueIndex(Arrays.asList(enumValues),
                        MappedBoolean.FUNCTION_BOOLEAN_VALUE);
                replacementMap = new HashMap<>();
                for (Map.Entry<Boolean, MappedBoolean> entry : booleanMap.entrySet()) {
                    replacementMap.put((E)entry.getKey(), (T)entry.getValue());
                }
            }
        } else if (propertyType.isEnum() && propertyType.isAnnotationPresent(OlapNullToDefault.class)) {

            // каждое значение Enum отображается само на себя, null получает значение по умолчанию ниже
            enumClass = (Class<? extends Enum>) propertyType;
            // Each constant maps to itself, so only null reads differently.
            replacementMap = new HashMap<>();
            for (Enum enumValue : enumClass.getEnumConstants()) {
                replacementMap.put((E)enumValue, (T)enumValue);
            }
        }

        if (replacementMap != null) {
            OlapNullToDefault olapNullToDefault = enumClass.getAnnotation(OlapNullToDefault.class);
            // Enum.valueOf throws IllegalArgumentException if the annotation value names no
            // constant of enumClass.
            Enum defaultValue = Enum.valueOf(enumClass, olapNullToDefault.value());
            replacementMap.put(null, (T)defaultValue);
            MapFunction<E, T> mapFunction = new MapFunction<>(replacementMap);
            // The function is stored on the strategy, so later reads use the mapping and later
            // calls return it at the early exit.
            typedGroupStrategy.setReadFunction(mapFunction);

            return mapFunction;
        }

        return null;
    }

    private static Property getProperty(FieldGroupStrategy groupStrategy) {
        return ((PropertyField) groupStrategy.getField()).getProperty();
    }

    @Nullable
    private static Class<?> getPropertyFieldType(Class<?> cls, Property<?> property) {
        // Dotted names are walked one segment at a time from the base class; for "a.b", the field
        // a is looked up on cls, then b on a's declared type, and b's type is returned.
        String[] fields = StringUtils.split(property.getName(), '.');
        for (String fieldName : fields) {
            Field field = ClassMetaData.getMetaData(cls).getField(fieldName);
            // An unknown segment stops the walk and yields null instead of throwing.
            if (field == null) {
                return null;
            }
            cls = field.getType();
        }
        return cls;
    }

    @Nullable
    private static <T extends Comparable<?>, E> FilteringValuesProvider<T, E> createProviderForClass(Class<E> propertyClass, Function<E, T> function) {
        // Entities are checked first, so an entity class is never treated as a boolean or enum.
        if (PersistedEntity.class.isAssignableFrom(propertyClass)) {
            return new PersistedEntityFilterValuesProvider(propertyClass, function);
        } else if (ReflectionUtil.isAnyBoolean(propertyClass)) {
            // Boolean filters offer true, false and null as values.
            return new ConstantFilteringValuesProvider(Sets.newHashSet(Boolean.TRUE, Boolean.FALSE, null), function);
        } else if (propertyClass.isEnum()) {
            Class<? extends Enum> enumClass = (Class<? extends Enum>)propertyClass;

            List<E> values = new ArrayList<>(Arrays.asList((E[]) enumClass.getEnumConstants()));
            OlapNullToDefault nullToDefaultAnnotation = enumClass.getAnnotation(OlapNullToDefault.class);
            // Null is offered only for annotated enums, which matches the null-to-default mapping
            // installed for them.
            if (nullToDefaultAnnotation != null) {
                values.add(null);
            }
            return new ConstantFilteringValuesProvider(values, function);
        } else {
            return null;
        }
    }

    private static <T extends Comparable<?>, E, Q extends Comparable<?>> FilteringValuesProvider<T, Q> createProviderForReferenceClass(Class<E> referenceClass,
                                                                                                                                  Function<E, T> valueFunction,
                                                                                                                                  Function<E, Q> entityFunction) {
        return new ReferenceEntityFilterValuesProvider(referenceClass, valueFunction, entityFunction);
    }

    /**
     * Возвращает провайдер значений фильтрации, не возвращающий никаких значений.
     */
    public static <T extends Comparable<?>, E> FilteringValuesProvider<T, E> getEmptyFilteringValuesProvider() {
        // The no-argument constant provider is used here as the provider that yields no values.
        return new ConstantFilteringValuesProvider();
    }

}
