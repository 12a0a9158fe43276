/*
 * Turns each item sale event row of an OLAP report into one row per discount or increase applied
 * to it. processCriteriaResult reads the event id from the query result and fetches that event's
 * discounts from a loader cached in the report builder context. It returns a DiscountSums holding
 * discountResultFunction's value for each discount, or, when there are none, the function's result
 * for null. preprocess then replaces each row holding a DiscountSums with one row per discount: it
 * fills distributed fields from their BiFunctions and scales fields by each discount's share of
 * the total. discountResultFunction and valueDistributedStrategyIds must be set before a report
 * runs, since both are used without null checks.
 */
package resto.back.reports.olap.custom.discounts;

import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.property.AbstractPropertyFieldStrategy;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.TypedProjection;
import resto.front.order.discount.ItemSaleEventDiscount;
import resto.index.ComparableMap;
import resto.utils.ColumnType;
import resto.utils.DecimalUtils;
import resto.utils.math.BigDecimalMathStrategy;
import resto.utils.math.MathStrategy;

/*
 * Для ItemSaleEvent из criteriaResult записывает DiscountSums — результаты discountResultFunction по всем скидкам данного ISE.
 *
 * Если скидок не найдено, записывает значение по умолчанию.
 *
 * В preprocess размножает строку с DiscountSums на строки по каждой скидке; значения полей из valueScalingStrategyIds
 * масштабируются пропорционально сумме скидки.
 */
public class ItemSaleEventDiscountTypeStrategy extends AbstractPropertyFieldStrategy<Guid, Comparable<?>, PropertyField> implements FieldGroupStrategy<Guid, Comparable<?>> {

    /**
     * Both keys are class objects: CONTEXT_KEY selects this strategy's context map from the report
     * builder, and the loader is stored in that map under CONTEXT_KEY_ISE_DISCOUNTS.
     */
    private static final Object CONTEXT_KEY_ISE_DISCOUNTS = ItemSaleEventDiscountLoader.class;
    private static final Object CONTEXT_KEY = ItemSaleEventDiscountTypeStrategy.class;

    // ID стратегий полей, значения которых масштабируются пропорционально сумме скидки
    private Set<String> valueScalingStrategyIds;
    // ID стратегий полей, для которых не выполняется масштабирование
    private Set<String> excludeValueScalingStrategyIds;

    /**
     * Maps a discount to the grouping value shown for it; it is also called with null to produce
     * the value for events without discounts.
     */
    private Function<ItemSaleEventDiscount, Comparable> discountResultFunction;

    /**
     * Keyed by canonical field strategy id; each function computes that aggregation field's value
     * in the row split off for one discount. Iteration follows insertion order.
     */
    private LinkedHashMap<String, BiFunction<FieldStrategy, ItemSaleEventDiscount, Comparable>> valueDistributedStrategyIds;


    @Override
    public @Nullable TypedProjection<Guid> getProjection(ReportBuilder reportBuilder) {
        // Groups by the property's typed group value; processCriteriaResult reads it back as the
        // item sale event id.
        return this.getProperty().typedGroupValue();
    }

    @Override
    public @Nullable Comparable<?> processCriteriaResult(ReportBuilder reportBuilder, CriteriaResult criteriaResult) {

        Multimap<Guid, ItemSaleEventDiscount> discountsByIse = getAllDiscounts(reportBuilder);

        Guid iseId = Objects.requireNonNull(
                criteriaResult.get(reportBuilder.getProjectionForFieldStrategy(this)));

        // The amount per discount is its discount sum for a discount and its increase sum
        // otherwise; preprocess uses the same rule.
        Map<ItemSaleEventDiscount, BigDecimal> discounts = discountsByIse.get(iseId).stream()
                .collect(Collectors.toMap(
                        discount -> discount,
                        discount -> discount.isDiscount() ? discount.getDiscountSum() : discount.getIncreaseSum()
                ));

        if(discounts.isEmpty()) {
            // Returning a non-DiscountSums value leaves this row unsplit in preprocess.
            return getDiscountResultFunction().apply(null); // discountResultFunction для замены null-скидки
        }

        // Example: discounts of 30 and 70 give a total of 100, used as the denominator when
        // scaling.
        BigDecimal totalSum = discounts.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        DiscountSums discountSums = new DiscountSums(iseId, totalSum);

        for(ItemSaleEventDiscount d : discounts.keySet()) {
            discountSums.getMap().put(d, getDiscountResultFunction().apply(d));
        }

        return discountSums;
    }

    /**
     * Runs after criteria results are collected; rewrites primaryData in place and only then
     * delegates to the superclass, so the superclass sees the split rows.
     */
    @Override
    public void preprocess(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> primaryData) {

        boolean modified = false;
        Collection<Map<FieldStrategy, Comparable>> modifiedData = new ArrayList<>();

        // Every instance of this strategy in the report, so several discount columns in one row
        // are split together and each new row carries the values for the same discount.
        Iterable<FieldGroupStrategy> splittingDiscountStrategies =
                Iterables.filter(reportBuilder.getFieldGroupStrategies(), fieldGroupStrategy -> fieldGroupStrategy instanceof ItemSaleEventDiscountTypeStrategy);

        // Throws NullPointerException if valueDistributedStrategyIds was never set.
        Collection<FieldStrategy> distributedAggregationStrategies = reportBuilder.getFieldAggregationStrategies().stream()
                .filter(strategy -> valueDistributedStrategyIds.containsKey(strategy.getCanonicalId()))
                .collect(Collectors.toList());

        // Fields whose values are distributed, or explicitly excluded, are never scaled, even when
        // listed for scaling. Unset scaling or excluded ids count as empty.
        Set<String> scalingStrategyIds = valueScalingStrategyIds == null ? Collections.emptySet()
                : Sets.difference(valueScalingStrategyIds, Sets.union(excludeValueScalingStrategyIds == null ? Collections.emptySet()
                        : excludeValueScalingStrategyIds, valueDistributedStrategyIds.keySet()));

        for (Map<FieldStrategy, Comparable> dataRow : primaryData) {
            Object rowFieldValue = dataRow.get(this);

            // Из группы формируем новые группы под каждую скидку
            if (rowFieldValue instanceof DiscountSums) {
                DiscountSums itemDiscounts = (DiscountSums) rowFieldValue; // скидки в группе

                BigDecimal incrementalDiscountSum = BigDecimal.ZERO; // накопленная сумма обработанных скидок
                Map<FieldStrategy, BigDecimal> incrementalSums = new HashMap<>(); // Значение уменьшенное/увеличенное по значениям прошлых скидок с учетом масштабирования
                // A null valueScalingStrategyIds disables scaling.
                if(valueScalingStrategyIds != null) {
                    for (Map.Entry<FieldStrategy, Comparable> dataRowEntry : dataRow.entrySet()) {
                        String strategyId = dataRowEntry.getKey().getCanonicalId();

                        Comparable value = dataRowEntry.getValue();
                        // Only non-zero decimal values get a running total; zero, null or
                        // non-decimal values are copied unchanged into every split row.
                        if (scalingStrategyIds.contains(strategyId)
                                && value instanceof BigDecimal
                                && !DecimalUtils.isZero(((BigDecimal) value))) {
                            incrementalSums.put(dataRowEntry.getKey(), BigDecimal.ZERO);
                        }
                    }
                }

                // Для каждой скидки в группе создаем новую строку
                for(ItemSaleEventDiscount discount : itemDiscounts.getMap().keySet()) {
                    // Starts from a copy of the original row, so fields that are neither split,
                    // distributed nor scaled keep their values in every new row.
                    Map<FieldStrategy, Comparable> newRow = new HashMap<>(dataRow);
                    for (FieldGroupStrategy strategy: splittingDiscountStrategies) {
                        Comparable strategyValue = dataRow.get(strategy);
                        if(strategyValue instanceof DiscountSums) {
                            // Takes this discount's entry from the other strategy's DiscountSums.
                            newRow.put(strategy, ((DiscountSums)dataRow.get(strategy)).getMap().get(discount));
                        } else {
                            newRow.put(strategy, strategyValue);
                        }
                    }
                    // Проставляем значения в полях, которые должны быть размножены в строках
                    for (FieldStrategy strategy: distributedAggregationStrategies) {
                        BiFunction<FieldStrategy, ItemSaleEventDiscount, Comparable> f = valueDistributedStrategyIds.get(strategy.getCanonicalId());
                        newRow.put(strategy, f.apply(strategy, discount));
                    }

                    BigDecimal sum = discount.isDiscount() ? discount.getDiscountSum() : discount.getIncreaseSum();

                    // Scaling is cumulative: each row gets value times the running discount sum
                    // divided by the total, minus what earlier rows received. Example with value
                    // 50 and discounts 30 and 70 out of 100: first row 50*30/100 = 15; second row
                    // 50*100/100 - 15 = 35. The rows add up to exactly 50, so rounding remainders
                    // land in the last row.
                    BigDecimal incrementedDiscountSum = incrementalDiscountSum.add(sum);
                    Map<FieldStrategy, BigDecimal> incrementedSums = new HashMap<>(); // Значение с учетом использованных сумм

                    for (Map.Entry<FieldStrategy, BigDecimal> scaleEntry : incrementalSums.entrySet()) {
                        FieldStrategy strategy = scaleEntry.getKey();
                        // The original row is never changed here, so this is always the unscaled
                        // value.
                        BigDecimal dataValue = (BigDecimal)dataRow.get(strategy); // Можно взять значение из строки т.к. значение строки не переопределяется масштабированием
                        // With a zero or null total nothing is scaled; incrementedSums stays
                        // empty, so this row and every later split row keep the original value.
                        if (!DecimalUtils.isNullOrZero(itemDiscounts.getTotalDiscountSum())) {
                            MathStrategy<BigDecimal> mathStrategy = getMathStrategy(strategy.getColumnType());
                            BigDecimal value = mathStrategy.divide(dataValue.multiply(incrementedDiscountSum), itemDiscounts.getTotalDiscountSum());
                            incrementedSums.put(strategy, value);
                            newRow.put(strategy, value.subtract(incrementalSums.get(strategy)));
                        }
                    }

                    // Carries the cumulative scaled amounts and discount sum into the next
                    // discount's row.
                    incrementalSums = incrementedSums;
                    incrementalDiscountSum = incrementedDiscountSum;
                    modifiedData.add(newRow);
                }

                modified = true;
            } else {
                modifiedData.add(dataRow);
            }
        }

        // primaryData is replaced only when at least one row was split; it is mutated rather than
        // reassigned because the caller holds that collection.
        if (modified) {
            primaryData.clear();
            primaryData.addAll(modifiedData);
        }

        super.preprocess(reportBuilder, primaryData);
    }

    /**
     * Creates the loader lazily and stores it in the context map, so later lookups through the
     * same context reuse it and its loaded discounts.
     */
    protected ItemSaleEventDiscountLoader getItemSaleEventDiscountLoader(@NotNull ReportBuilder reportBuilder) {
        Map context = reportBuilder.getContext(CONTEXT_KEY);
        ItemSaleEventDiscountLoader discountLoader = (ItemSaleEventDiscountLoader)context.get(CONTEXT_KEY_ISE_DISCOUNTS);
        if (discountLoader == null) {
            discountLoader = new ItemSaleEventDiscountLoader();
            context.put(CONTEXT_KEY_ISE_DISCOUNTS, discountLoader);
        }

        return discountLoader;
    }

    /**
     * AMOUNT and PERCENT columns get their own strategies; PERCENT uses a BigDecimalMathStrategy
     * built with 4, and every other type uses the money strategy.
     */
    private static MathStrategy<BigDecimal> getMathStrategy(ColumnType columnType) {
        switch (columnType) {
            case AMOUNT:
                return DecimalUtils.MATH_AMOUNT_STRATEGY;
            case PERCENT:
                return new BigDecimalMathStrategy(4);
            default:
                return DecimalUtils.MATH_MONEY_STRATEGY;
        }
    }

    public Set<String> getValueScalingStrategyIds() {
        return valueScalingStrategyIds;
    }

    public void setValueScalingStrategyIds(Set<String> valueScalingStrategyIds) {
        this.valueScalingStrategyIds = valueScalingStrategyIds;
    }

    public Function<ItemSaleEventDiscount, Comparable> getDiscountResultFunction() {
        return discountResultFunction;
    }

    public void setDiscountResultFunction(
            Function<ItemSaleEventDiscount, Comparable> discountResultFunction) {
        this.discountResultFunction = discountResultFunction;
    }

    public void setValueDistributedStrategyIds(
            LinkedHashMap<String, BiFunction<FieldStrategy, ItemSaleEventDiscount, Comparable>> valueDistributedStrategyIds) {
        this.valueDistributedStrategyIds = valueDistributedStrategyIds;
    }

    /**
     * Like getItemSaleEventDiscountLoader, but also runs the discount query on first use;
     * requireNonNull holds because loadDiscounts always assigns a non-null multimap.
     */
    @NotNull
    public Multimap<Guid, ItemSaleEventDiscount> getAllDiscounts(ReportBuilder reportBuilder) {
        Map context = reportBuilder.getContext(CONTEXT_KEY);
        ItemSaleEventDiscountLoader loader = (ItemSaleEventDiscountLoader)context.get(CONTEXT_KEY_ISE_DISCOUNTS);
        if(loader == null) {
            loader = new ItemSaleEventDiscountLoader();
            context.put(CONTEXT_KEY_ISE_DISCOUNTS, loader);
        }

        if(!loader.isDiscountsLoaded()) {
            loader.loadDiscounts(reportBuilder);
        }

        return Objects.requireNonNull(loader.getDiscounts());
    }

    public void setExcludeValueScalingStrategyIds(Set<String> excludeValueScalingStrategyIds) {
        this.excludeValueScalingStrategyIds = excludeValueScalingStrategyIds;
    }

    public Set<String> getExcludeValueScalingStrategyIds() {
        return excludeValueScalingStrategyIds;
    }

    /**
     * Grouping value for an event with discounts: the total amount plus discountResultFunction's
     * value for each discount.
     */
    protected static final class DiscountSums implements Comparable<DiscountSums> {
        @NotNull
        private final Guid itemSaleEventId;

        @NotNull
        private BigDecimal totalDiscountSum;

        @NotNull
        private Map<ItemSaleEventDiscount, Comparable> map;

        public DiscountSums(@NotNull Guid itemSaleEventId, @NotNull BigDecimal totalDiscountSum) {
            this.map = new ComparableMap();
            this.itemSaleEventId = itemSaleEventId;
            this.totalDiscountSum = totalDiscountSum;
        }

        @NotNull
        public BigDecimal getTotalDiscountSum() {
            return this.totalDiscountSum;
        }

        @NotNull
        public Map<ItemSaleEventDiscount, Comparable> getMap() {
            return this.map;
        }

        /**
         * Compares the other object's event id against this one, so DiscountSums sort in
         * descending id order.
         */
        public int compareTo(@NotNull DiscountSums o) {
            return Ordering.natural().compare(o.itemSaleEventId, this.itemSaleEventId);
        }

        /**
         * Equality and hashCode use only the event id, ignoring the total and the per-discount
         * map.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                ItemSaleEventDiscountTypeStrategy.DiscountSums that = (ItemSaleEventDiscountTypeStrategy.DiscountSums)o;
                return Objects.equals(this.itemSaleEventId, that.itemSaleEventId);
            } else {
                return false;
            }
        }

        public int hashCode() {
            return Objects.hash(new Object[]{this.itemSaleEventId});
        }
    }
}
