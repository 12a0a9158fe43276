/*
 * Builds a report field that stands in for another PropertyField of the same report config, chosen
 * by id in init. The property name, property and association are read from that base field, and
 * the strategies are reversed copies of its transaction-part strategies. init must run, with
 * baseFieldId already set, before any getter is used, because the base field stays null until a
 * field with that id is found.
 */
package resto.back.reports.olap.custom.transactions;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportConfig;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.db.hibernate.Property;
import resto.utils.reflect.ReflectionUtil;

/**
 * Обратное поле. Меняет в данном Field'е знак у полей проводок (на обратный).
 */
public class CorrespondField extends AccountingTransactionPartsField {

    /**
     * Базовый field.
     */
    private PropertyField basicField;

    /**
     * Имя базового field'а.
     *
     * ВНИМАНИЕ: именно по имени будет проинициализировано свойство basicField
     * методом {@link #init(resto.back.reports.olap.engine.ReportConfig)}.
     */
    private String baseFieldId;

    /**
     * Предикат, для фильтрации.
     */
    private static final Predicate<? super FieldStrategy> TRANSFORM_PREDICATE =
            AccountingTransactionPartPropertyStrategy.class::isInstance;

    /**
     * Функция обратного преобразования
     */
    private final Function<FieldStrategy, FieldStrategy> transformFunction =
            fs -> {
                // A fresh instance of the same strategy class receives a deep copy, so the flag
                // edits below leave the base field's own strategy unchanged.
                final AccountingTransactionPartPropertyStrategy result =
                        (AccountingTransactionPartPropertyStrategy) ReflectionUtil.createInstance(fs.getClass());
                ReflectionUtil.unsafeDeepCopy(fs, result);

                // The reverse flag is flipped relative to the source, so a reversed source yields
                // a non-reversed copy and the other way round; the two flags after it are always
                // turned off in the copy.
                result.setReverse(!result.isReverse());
                result.setUseAlternativeIfNull(false);
                result.setStartBalanceOptimizable(false);

                return result;
            };

    @Override
    public void afterPropertiesSet() throws Exception {
        // NOP
    }

    @Override
    public String getPropertyName() {
        return basicField.getPropertyName();
    }

    @Override
    public @NotNull
    Property getProperty() {
        return basicField.getProperty();
    }

    @Override
    public String getAssociation() {
        return basicField.getAssociation();
    }

    @Override
    public void init(ReportConfig reportConfig) {

        // Забираем базовый field
        for (Field field : reportConfig.getFields()) {

            // A field whose id matches but is not a PropertyField is skipped, and the search goes
            // on.
            if (baseFieldId.equals(field.getId()) && field instanceof PropertyField) {
                basicField = (PropertyField) field;

                // Strategies of other types are dropped; the hash set pulls every element through
                // the lazy filter and transform here, so the copies are made once, during init.
                setStrategies(
                    Sets.newHashSet(
                        Iterables.transform(
                            Iterables.filter(
                                field.getStrategies(),
                                TRANSFORM_PREDICATE
                            ),
                            transformFunction
                        )
                    )
                );

                break;
            }
        }

        // Parent initialisation runs after the search whether or not a base field was found; with
        // no match the strategies are left as they were.
        super.init(reportConfig);

    }


    public String getBaseFieldId() {
        return baseFieldId;
    }

    public void setBaseFieldId(String baseFieldId) {
        this.baseFieldId = baseFieldId;
    }
}
