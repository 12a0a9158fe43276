package resto.back.reports.olap.custom.transactions;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;

import resto.back.accounting.AccountType;
import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.combo.ComboFieldAggregatedFunctionStrategy;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.utils.Functions;
import resto.utils.math.Decimal;

/**
 * Стратегия отношения расхода к приходу. Значение данного параметра - это
 * отношение расхода, на который указывает данный фактор, к приходу,
 * сгруппированному так же, как и данное значение.
 */
public class ToIncomeRelationStrategy<TProj> extends ComboFieldAggregatedFunctionStrategy<TProj, BigDecimal, BigDecimal> {

    /**
     * Keys of the source strategies map: the account type of a row and the transaction sum, used
     * both to pick income rows and to read the expense sum when collapsing.
     */
    public static final String ACCOUNT_TYPE_KEY = "accountType";
    public static final String TRANSACTION_SUM_KEY = "sum";

    /**
     * Per-report context keys: the income sums map keyed by group key, and the set of group
     * strategies that form those keys.
     */
    public static final String INCOME_ACCUMULATOR_CONTEXT_KEY = "incomeAccumulator";
    public static final String INCOME_GROUPING_STRATEGIES_CONTEXT_KEY = "incomeGroupingStrategies";

    private Collection<String> incomeGroupingStrategies;

    private Collection<String> incomeGroupingRestrictStrategies;

    @Override
    public void contextPrepare(ReportBuilder reportBuilder) {
        // The income grouping set is computed once per report here and read back by
        // processFiltered and collapse through the context.
        super.contextPrepare(reportBuilder);

        // все стратегии группировки по строкам и столбцам
        Set<FieldGroupStrategy> groupStrategies = new HashSet<>(reportBuilder.getFieldGroupByRowsStrategies());
        groupStrategies.addAll(reportBuilder.getFieldGroupByColsStrategies());

        // если указаны конкретные фильтры, то используем только их
        if (incomeGroupingStrategies != null) {
            // Only row and column group strategies whose canonical id is listed are kept, so ids
            // naming strategies absent from the report have no effect.
            reportBuilder.setContextAttribute(this, INCOME_GROUPING_STRATEGIES_CONTEXT_KEY, Functions.filter(groupStrategies,
                    strategy -> incomeGroupingStrategies.contains(strategy.getCanonicalId())));
        // если конкретные не указаны, то в фильтры не включаем:
        // * фильтры, указанные как запрещённые
        // * поле типа счёта
        } else {
            // Without an explicit list, every row and column grouping except the restricted ones
            // and the account type field forms the income key; grouping income by account type
            // would put it in a different cell from the expense, so the ratio would never find it.
            FieldStrategy accountTypeStrategy = getSourceStrategiesMap().get(ACCOUNT_TYPE_KEY);
            // Поле типа счёта сравниваем не по ссылке, а по имени свойства PropertyField
            String accountPropertyName = ((PropertyField) accountTypeStrategy.getField()).getPropertyName();
            reportBuilder.setContextAttribute(this, INCOME_GROUPING_STRATEGIES_CONTEXT_KEY, Functions.filter(groupStrategies, fieldGroupStrategy -> {
                    // A restricted id drops the strategy even if it is the only grouping, leaving
                    // an empty key that pools all income together.
                    if (incomeGroupingRestrictStrategies != null && incomeGroupingRestrictStrategies.contains(fieldGroupStrategy.getCanonicalId())) {
                        return false;
                    }
                    Field groupStrategyField = fieldGroupStrategy.getField();
                    // Group fields that are not property fields are always kept, because only
                    // property names can be matched against the account type field.
                    return !(groupStrategyField instanceof PropertyField) ||
                            !accountPropertyName.equals(((PropertyField) groupStrategyField).getPropertyName());
                })
            );
        }
    }

    /**
     * Составляем словарь сумм прихода, группированный по тем фильтрам, которые указаны в поле
     * {incomeGroupingStrategies} ({@link #setIncomeGroupingStrategies}).
     * @param reportBuilder - построитель отчёта
     * @param primaryData - отфильтрованные входные данные
     */
    @Override
    public void processFiltered(ReportBuilder reportBuilder, Collection primaryData) {
        // Rows are accumulated across calls: the accumulator lives in the report context, so
        // several filtered batches add into the same sums.
        FieldStrategy accountTypeStrategy = getSourceStrategiesMap().get(ACCOUNT_TYPE_KEY);
        FieldStrategy transactionSumStrategy = getSourceStrategiesMap().get(TRANSACTION_SUM_KEY);
        Set<FieldGroupStrategy> groupStrategies = getGroupStrategies(reportBuilder);
        for (Object o : primaryData) {
            Map<FieldStrategy, Comparable> rowMap = (Map<FieldStrategy, Comparable>) o;
            // Only rows whose account type is INCOME count; a null or zero sum is skipped so that
            // no zero-income group key is created.
            Decimal incomeSum = AccountType.INCOME == rowMap.get(accountTypeStrategy) ? (Decimal) rowMap.get(transactionSumStrategy) : null;
            if (incomeSum == null || incomeSum.isZero()) continue;
            // The key holds one entry per income grouping strategy, with null when the row has no
            // value for it, so rows missing a field still group together.
            Map<FieldGroupStrategy, Comparable> groupKey = createGroupKey(groupStrategies, rowMap); // формируем ключ
            Map<Map<FieldGroupStrategy, Comparable>, Decimal> groupedIncomeAccumulator = getIncomeAccumulator(reportBuilder);
            Decimal accumulatedIncomeSum = groupedIncomeAccumulator.get(groupKey);
            // аккумулируем сумму прихода
            groupedIncomeAccumulator.put(groupKey, accumulatedIncomeSum != null ?
                    accumulatedIncomeSum.add(incomeSum) : incomeSum);
        }
    }

    /**
     * Возвращает стратегии фильтрации, используемые для построения ключей
     * в аккумуляторе сумм прихода.
     * @param reportBuilder построитель отчёта
     * @return список стратегий фильтрации
     */
    private Set<FieldGroupStrategy> getGroupStrategies(ReportBuilder reportBuilder) {
        return (Set<FieldGroupStrategy>) reportBuilder.getContextAttribute(this, INCOME_GROUPING_STRATEGIES_CONTEXT_KEY);
    }

    /**
     * Создаёт ключ, исходя из входного набора стратегий фильтрации и карты полей
     * @param groupStrategies набор стратегий фильтрации
     * @param valuesMap входная карта полей
     * @return ключ, составленный из значений полей, соответствующих стратегиям фильтрации
     */
    private Map<FieldGroupStrategy, Comparable> createGroupKey(Set<FieldGroupStrategy> groupStrategies,
                                                               Map<? extends FieldStrategy, Comparable> valuesMap) {
        // Values are looked up by the group strategy itself, so valuesMap must be keyed by the
        // same strategy instances.
        Map<FieldGroupStrategy, Comparable> groupKey = new HashMap<FieldGroupStrategy, Comparable>();
        for (FieldGroupStrategy groupStrategy : groupStrategies) {
            groupKey.put(groupStrategy, valuesMap.get(groupStrategy));
        }
        return groupKey;
    }

    /**
     * Возвращает аккумулятор сумм прихода, группированных как указано в поле {incomeGroupingStrategies}
     * ({@link #setIncomeGroupingStrategies}) данной стратегии поля
     * @param reportBuilder построитель отчёта
     * @return аккумулятор сумм прихода
     */
    private Map<Map<FieldGroupStrategy, Comparable>, Decimal> getIncomeAccumulator(ReportBuilder reportBuilder) {
        Map<Map<FieldGroupStrategy, Comparable>, Decimal> incomeAccumulator =
                (Map<Map<FieldGroupStrategy, Comparable>, Decimal>) reportBuilder.getContextAttribute(this, INCOME_ACCUMULATOR_CONTEXT_KEY);
        // The accumulator is created lazily on first use and stored in the context, so collapse
        // still gets an empty map when no income rows were seen.
        if (incomeAccumulator == null) {
            incomeAccumulator = new HashMap<Map<FieldGroupStrategy, Comparable>, Decimal>();
            reportBuilder.setContextAttribute(this, INCOME_ACCUMULATOR_CONTEXT_KEY, incomeAccumulator);
        }
        return incomeAccumulator;
    }

    /**
     * Возвращает значение поля для переданного ключа как отношение расхода к приходу.
     *
     * @param reportBuilder построитель отчёта
     * @param groupKey      группа
     * @param values        значения поля для каждой записи
     * @param isSummary     служебный параметр, передающий информацию об актуальности значения: для итоговых значений всегда true.
     *                      Используется в некоторых стратегиях,
     *                      для которых необходимо определить, какие данные будут использоваться при отображении (всегда итоговые,
     *                      либо всегда обычные, либо только итоговые - для последней колонки и строки).
     * @return BigDecimal
     */
    @Override
    public BigDecimal collapse(@NotNull ReportBuilder reportBuilder,
                               @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
                               @NotNull Collection<BigDecimal> values,
                               boolean isSummary) {
        Decimal incomeSum;
        Map<Map<FieldGroupStrategy, Comparable>, Decimal> incomeAccumulator = getIncomeAccumulator(reportBuilder);
        // A summary cell's key may hold fewer strategies than the income key, so every accumulated
        // key that agrees on the shared strategies is added up. Example: income {store A, dept
        // 1}=100 and {store A, dept 2}=50 give 150 for the summary key {store A}.
        if (isSummary) {
            // целиком сумма расхода по строке/столбцу всегда считается как сумма всех значений, попадающих в
            // переданный ключ, поэтому а сумму прихода также сначала необходимо просуммировать всё, что
            // попадает под переданный ключ
            incomeSum = Decimal.ZERO; // итоговый приход
            for (Map.Entry<Map<FieldGroupStrategy, Comparable>, Decimal> incomeAccumulatorEntry : incomeAccumulator.entrySet()) {
                Map<FieldGroupStrategy, Comparable> incomeAccumulatorGroup = incomeAccumulatorEntry.getKey();
                // является ли текущий групповой ключ аккумулятора подходящим "под" ключ получателя расчётов
                boolean isSubKey = true;
                for (Map.Entry<FieldGroupStrategy, Comparable> groupKeyEntry : groupKey.entrySet()) {
                    FieldGroupStrategy key = groupKeyEntry.getKey();
                    // Only strategies present in both keys are compared; a strategy absent from
                    // the income key never excludes it.
                    if (incomeAccumulatorGroup.containsKey(key) &&
                            !Objects.equals(groupKeyEntry.getValue(), incomeAccumulatorGroup.get(key))) {
                        isSubKey = false;
                        break;
                    }
                }
                // если да - прибавляем его сумму к итоговой сумме прихода
                if (isSubKey) {
                    incomeSum = incomeSum.add(incomeAccumulatorEntry.getValue());
                }
            }
        } else {
            // An ordinary cell is reduced to the income strategies only, so the lookup key matches
            // one built in processFiltered exactly.
            Map<FieldGroupStrategy, Comparable> incomeKey = createGroupKey(getGroupStrategies(reportBuilder), groupKey); // формируем ключ
            incomeSum = incomeAccumulator.get(incomeKey); // приход для данной ячейки
        }

        // With no income, or income summing to zero, the ratio is undefined and the cell stays
        // empty instead of dividing by zero.
        if (incomeSum == null || incomeSum.isZero()) return null; // на 0 не делим ;)

        // отношение расхода к приходу
        FieldAggregationStrategy aggregationStrategy = (FieldAggregationStrategy) getSourceStrategiesMap().get(TRANSACTION_SUM_KEY);
        // The expense is the aggregated transaction sum already summarised for this group key, not
        // the values argument; only its first value is used.
        Collection<Comparable> sumValues = reportBuilder.getProcessingData()
                .getSummary(reportBuilder.getProcessingData().newKey(groupKey))
                .get(aggregationStrategy);
        BigDecimal sum = sumValues.isEmpty() ? null : (BigDecimal) CollectionUtils.get(sumValues, 0);
        // Four decimal places with half-up rounding, sign dropped. Example: expense -250 over
        // income 1000 gives 0.2500.
        return sum != null ? sum.divide(incomeSum.toBigDecimal(), 4, BigDecimal.ROUND_HALF_UP).abs() : null;
    }

    public Collection<String> getIncomeGroupingStrategies() {
        return incomeGroupingStrategies;
    }

    public void setIncomeGroupingStrategies(Collection<String> incomeGroupingStrategies) {
        this.incomeGroupingStrategies = incomeGroupingStrategies;
    }

    public Collection<String> getIncomeGroupingRestrictStrategies() {
        return incomeGroupingRestrictStrategies;
    }

    public void setIncomeGroupingRestrictStrategies(Collection<String> incomeGroupingRestrictStrategies) {
        this.incomeGroupingRestrictStrategies = incomeGroupingRestrictStrategies;
    }
}
