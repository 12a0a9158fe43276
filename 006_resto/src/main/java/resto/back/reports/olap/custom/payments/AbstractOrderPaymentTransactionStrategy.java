/*
 * Produces, for each order row of an OLAP report, a value derived from that order's payment
 * transactions, and can split an order row into one row per payment. contextPrepare registers the
 * needed properties on a loader shared through the report context. getProjection groups rows by
 * session, order and order sum. processCriteriaResult loads the transactions for the orders of all
 * rows once, then maps them through the transaction result function. With several transactions the
 * result is either a collapsed string or, when detailed, an OrderPayments map that preprocess
 * expands into per-payment rows, scaling value columns by each payment's share of the order sum.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.reports.olap.custom.DishAmountIntAggregationStrategy;
import resto.back.reports.olap.custom.SeparatedDecimalValue;
import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractFieldStrategy;
import resto.back.sales.OrderPaymentEvent;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.Property;
import resto.db.hibernate.TypedProjection;
import resto.index.ComparableMap;
import resto.utils.ColumnType;
import resto.utils.ComparablePair;
import resto.utils.DecimalUtils;
import resto.utils.DecimalVectorSpace;
import resto.utils.math.BigDecimalMathStrategy;
import resto.utils.math.MathStrategy;

public abstract class AbstractOrderPaymentTransactionStrategy
        extends AbstractFieldStrategy<AbstractOrderPaymentTransactionStrategy.OrderKeyData, Comparable, Field> {

    /**
     * Key under which the single loader is stored in the report context map.
     */
    private static final Object CONTEXT_KEY_PAYMENT_TRANSACTIONS = OrderPaymentTransactionLoader.class;

    /**
     * Context flag read by isPrimaryDataSplitted; when it holds Boolean.TRUE, preprocess leaves
     * rows unsplit.
     */
    private static final String CONTEXT_KEY_ORDER_ITEMS_SPLITTED = "@ORDER_ITEMS_SPLITTED";

    /**
     * Fixed key for the report context, so every instance asks the report builder for its context
     * under the same key and finds the same loader there.
     */
    private static final Object CONTEXT_KEY = OrderPaymentTransactionStrategy.class;

    private static final MathStrategy<BigDecimal> PERCENT_MATH_STRATEGY =
            new BigDecimalMathStrategy(4);

    private static final Property<Guid> SESSION_ID_PROPERTY = OrderPaymentEvent.SESSION_ID;
    private static final Property<Guid> ORDER_ID_PROPERTY = OrderPaymentEvent.ORDER_ID;
    /**
     * Reached through the "order" association, which contextPrepare adds to the criteria.
     */
    private static final Property<BigDecimal> ORDER_SUM_PROPERTY = new Property<>("order." + OrderPaymentEvent.SUM_AFTER_DISCOUNT.getName());

    /**
     * Canonical ids of value columns that preprocess scales per payment; when null,
     * fillIncrementalSums marks no column and nothing is scaled.
     */
    private Set<String> valueScalingStrategyIds;

    /**
     * When true, an order with several payments yields an OrderPayments value and preprocess
     * splits its row; when false, the values are collapsed into one.
     */
    private boolean detailed = false;

    private TransactionResultFunction<Comparable> transactionResultFunction;

    /**
     * Joins the distinct string forms in sorted order, so the values Cash, Card, Cash give "Card,
     * Cash".
     */
    private static final Function<Collection<Comparable>, Comparable> DEFAULT_COLLAPSE_FUNCTION =
            coll -> String.join(", ", coll.stream().map(Object::toString).collect(Collectors.toCollection(TreeSet::new)));

    protected AbstractOrderPaymentTransactionStrategy() {
    }

    protected AbstractOrderPaymentTransactionStrategy(String id, Field field, ColumnType columnType,
                                                      @Nullable Class<Comparable> enumClass,
                                                      TransactionResultFunction<Comparable> transactionResultFunction) {
        super(id, field, columnType, enumClass);
        this.transactionResultFunction = transactionResultFunction;
    }

    @Override
    public void contextPrepare(ReportBuilder reportBuilder) {
        super.contextPrepare(reportBuilder);
        // Each strategy adds the properties it needs to the one shared loader, and must do so
        // here, before the first processCriteriaResult call triggers the load.
        OrderPaymentTransactionLoader paymentTransactionLoader = getOrderPaymentTransactionLoader(reportBuilder);
        paymentTransactionLoader.addPropertiesToLoad(AccountingTransaction.SUM);
        paymentTransactionLoader.addPropertiesToLoad(getTransactionResultFunction().getRequiredProperties());
        reportBuilder.getUsingCriteriaAssociations().add("order");
    }

    /**
     * Creates the loader on first use and stores it, so later calls for the same report get the
     * same instance.
     */
    protected OrderPaymentTransactionLoader getOrderPaymentTransactionLoader(ReportBuilder reportBuilder) {
        Map context = getContext(reportBuilder);
        OrderPaymentTransactionLoader paymentTransactionLoader =
                (OrderPaymentTransactionLoader) context.get(CONTEXT_KEY_PAYMENT_TRANSACTIONS);
        if (paymentTransactionLoader == null) {
            paymentTransactionLoader = new OrderPaymentTransactionLoader();
            context.put(CONTEXT_KEY_PAYMENT_TRANSACTIONS, paymentTransactionLoader);
        }
        return paymentTransactionLoader;
    }

    @Override
    public TypedProjection<OrderKeyData> getProjection(
            ReportBuilder reportBuilder) {
        // The order sum is grouped as well so getOrderTransactionsMap can read it with the order
        // id; transformResult depends on this column order 0, 1, 2.
        ProjectionList projectionList = Projections.projectionList();
        projectionList.add(SESSION_ID_PROPERTY.groupBy());
        projectionList.add(ORDER_ID_PROPERTY.groupBy());
        projectionList.add(ORDER_SUM_PROPERTY.groupBy());
        return new TypedProjection<OrderKeyData>() {
            @Override
            public void appendTo(ProjectionList list) {
                list.add(projectionList);
            }

            @Override
            public OrderKeyData transformResult(List<Object> resultColumns) {
                return new OrderKeyData(
                        (Guid) resultColumns.get(0),
                        (Guid) resultColumns.get(1),
                        (BigDecimal) resultColumns.get(2));
            }
        };
    }

    @Override
    public Comparable<?> processCriteriaResult(ReportBuilder reportBuilder, CriteriaResult criteriaResult) {
        // The first call loads transactions for the orders of all criteria rows, and later calls
        // reuse that map.
        Multimap<Guid, TransactionInfo> paymentTransactions = getOrderTransactionsMap(reportBuilder);
        OrderKeyData resultData =
                Objects.requireNonNull(criteriaResult.get(reportBuilder.getProjectionForFieldStrategy(this)));
        Guid orderId = resultData.getOrderId();
        Collection<TransactionInfo> transactions = orderId != null ? paymentTransactions.get(orderId) : null;
        TransactionResultFunction<Comparable> resultFunction = getTransactionResultFunction();
        // A missing order id or an order with no transactions still goes through the result
        // function, with null.
        if (transactions == null || transactions.isEmpty())
            return resultFunction.apply(null);
        // After the empty check this means exactly one transaction.
        if (transactions.size() <= 1)
            return resultFunction.apply(transactions.iterator().next());
        // Keeps each transaction's own value keyed by the transaction, so preprocess can pair up
        // the values of several strategies for the same payment.
        if (isDetailed()) {
            OrderPayments result = new OrderPayments(orderId, resultData.getOrderSum());
            for (TransactionInfo transaction : transactions) {
                result.getPayments().put(transaction, resultFunction.apply(transaction));
            }
            return result;
        } else {
            return getCollapseFunction().apply(transactions.stream().map(resultFunction::apply).collect(Collectors.toList()));
        }
    }

    /**
     * Subclasses may override this to combine several per-transaction values another way.
     */
    public Function<Collection<Comparable>, Comparable> getCollapseFunction() {
        return DEFAULT_COLLAPSE_FUNCTION;
    }

    @NotNull
    private Multimap<Guid, TransactionInfo> getOrderTransactionsMap(ReportBuilder reportBuilder) {
        OrderPaymentTransactionLoader paymentTransactionLoader =
                getOrderPaymentTransactionLoader(reportBuilder);
        // Loads only once per loader, gathering order ids from every criteria result, not just the
        // current row.
        if (!paymentTransactionLoader.isTransactionsLoaded()) {
            // LinkedHashMap keeps first-seen order; a repeated order id keeps one entry, with the
            // sum from its last row.
            Map<Guid, BigDecimal> orderIds = new LinkedHashMap<>();
            for (CriteriaResult row : reportBuilder.getCriteriaResults()) {
                OrderKeyData rowMap = Objects.requireNonNull(row.get(reportBuilder.getProjectionForFieldStrategy(this)));
                orderIds.put(rowMap.getOrderId(), rowMap.getOrderSum());
            }
            paymentTransactionLoader.loadTransactionsInfo(orderIds, reportBuilder);
        }
        return paymentTransactionLoader.getTransactionsInfo();
    }

    private Map getContext(ReportBuilder reportBuilder) {
        return reportBuilder.getContext(CONTEXT_KEY);
    }

    public boolean isDetailed() {
        return detailed;
    }

    public void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }

    public TransactionResultFunction<Comparable> getTransactionResultFunction() {
        return transactionResultFunction;
    }

    @Override
    public void preprocess(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> primaryData) {
        // Each row whose value here is OrderPayments is replaced by one row per payment, in the
        // payments map's key order; rows with any other value pass through unchanged.
        if (isDetailed() && !isPrimaryDataSplitted(reportBuilder)) {
            boolean modified = false;
            Collection<Map<FieldStrategy, Comparable>> modifiedData = new ArrayList<>();
            // A lazy filtered view: every detailed OrderPaymentTransactionStrategy column in the
            // report gets, in each new row, its value for the same payment.
            final Iterable<FieldGroupStrategy> splittingOrderPaymentTransactionStrategies =
                    Iterables.filter(reportBuilder.getFieldGroupStrategies(), fieldGroupStrategy ->
                            fieldGroupStrategy instanceof OrderPaymentTransactionStrategy &&
                                    ((OrderPaymentTransactionStrategy) fieldGroupStrategy).isDetailed());
            for (Map<FieldStrategy, Comparable> dataRow : primaryData) {
                Object rowFieldValue = dataRow.get(this);
                if (rowFieldValue instanceof OrderPayments) {
                    OrderPayments orderPayments = (OrderPayments) rowFieldValue;
                    BigDecimal incrementalTransactionSum = BigDecimal.ZERO;
                    Map<FieldStrategy, BigDecimal> incremetalSums = new HashMap<>();
                    // Starts each scaled column at zero, the cumulative amount already given to
                    // earlier parts.
                    fillIncrementalSums(incremetalSums, valueScalingStrategyIds, dataRow);
                    int part = 0;
                    for (TransactionInfo payment : orderPayments.getPayments().keySet()) {
                        Map<FieldStrategy, Comparable> newRow = new HashMap<>(dataRow);
                        for (FieldGroupStrategy strategy : splittingOrderPaymentTransactionStrategies) {
                            Comparable strategyValue = dataRow.get(strategy);
                            if (strategyValue instanceof OrderPayments) {
                                // The other strategy's map is looked up with this strategy's
                                // payment as key, so both must hold the same transactions.
                                newRow.put(strategy, ((OrderPayments) dataRow.get(strategy)).getPayments().get(payment));
                            } else {
                                newRow.put(strategy, strategyValue);
                            }
                        }
                        BigDecimal sum = payment.getSum();
                        BigDecimal incrementedTransactionSum =
                                incrementalTransactionSum.add(sum);
                        Map<FieldStrategy, BigDecimal> incremetedSums = new HashMap<>();
                        for (Map.Entry<FieldStrategy, BigDecimal> scaleEntry : incremetalSums.entrySet()) {
                            FieldStrategy strategy = scaleEntry.getKey();
                            BigDecimal dataValue = getValueByStrategy(strategy, dataRow.get(strategy));
                            // Each part gets the column value scaled to the running payment sum,
                            // minus what earlier parts got, so the parts add up to the last scaled
                            // value whatever the rounding. For example, with value 10.00, order
                            // sum 30 and payments 10 then 20: 10.00*10/30 gives 3.33 for the first
                            // part; 10.00*30/30 gives 10.00, so the second part gets 10.00-3.33 =
                            // 6.67.
                            if (!DecimalUtils.isNullOrZero(orderPayments.getOrderSum())) {
                                //noinspection ConstantConditions
                                MathStrategy<BigDecimal> mathStrategy =
                                        getMathStrategy(strategy.getColumnType());
                                BigDecimal value = mathStrategy.divide(
                                        dataValue.multiply(incrementedTransactionSum),
                                        orderPayments.getOrderSum());
                                incremetedSums.put(strategy, value);
                                BigDecimal newValue = value.subtract(incremetalSums.get(strategy));
                                newRow.put(strategy, computeValueByStrategy(strategy, newValue, newRow, part));
                            }
                        }
                        // Carries the running values to the next payment. With a null or zero
                        // order sum this map is empty, so every part keeps the unscaled copied
                        // values.
                        incremetalSums = incremetedSums;
                        incrementalTransactionSum = incrementedTransactionSum;
                        modifiedData.add(newRow);
                        // Parts are numbered from 0; computeValueByStrategy uses the number in the
                        // composite part id.
                        part++;
                    }
                    modified = true;
                } else {
                    modifiedData.add(dataRow);
                }
            }
            // The caller's collection is refilled in place, and only when some row was split.
            if (modified) {
                primaryData.clear();
                primaryData.addAll(modifiedData);
            }
        }
        super.preprocess(reportBuilder, primaryData);
    }

    private boolean isPrimaryDataSplitted(final ReportBuilder reportBuilder) {
        return Boolean.TRUE.equals(getContext(reportBuilder).get(CONTEXT_KEY_ORDER_ITEMS_SPLITTED));
    }

    /**
     * AMOUNT and PERCENT columns have their own strategies; every other column type uses the money
     * strategy.
     */
    private MathStrategy<BigDecimal> getMathStrategy(ColumnType columnType) {
        switch (columnType) {
            case AMOUNT:
                return DecimalUtils.MATH_AMOUNT_STRATEGY;
            case PERCENT:
                return PERCENT_MATH_STRATEGY;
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

    public void setTransactionResultFunction(TransactionResultFunction transactionResultFunction) {
        this.transactionResultFunction = transactionResultFunction;
    }

    /**
     * Puts a zero start value into the map for each column of the row that preprocess should
     * scale; the map's keys decide which columns get split.
     */
    public static void fillIncrementalSums(@NotNull final Map<FieldStrategy, BigDecimal> incremetalSums,
                                           @Nullable Set<String> valueScalingStrategyIds,
                                           @NotNull Map<FieldStrategy, Comparable> dataRow) {
        if (valueScalingStrategyIds != null) {
            for (Map.Entry<FieldStrategy, Comparable> dataRowEntry : dataRow.entrySet()) {
                String strategyId = dataRowEntry.getKey().getCanonicalId();
                Comparable value = dataRowEntry.getValue();
                // A column qualifies when its id is listed and it holds a non-zero BigDecimal, or
                // when it holds a SeparatedDecimalValue with a non-zero amount.
                if (valueScalingStrategyIds.contains(strategyId) && value instanceof BigDecimal && !DecimalVectorSpace.DECIMALS.isZero((BigDecimal) value)
                        || value instanceof SeparatedDecimalValue && !((SeparatedDecimalValue) value).isAmountZero()) {
                    incremetalSums.put(dataRowEntry.getKey(), BigDecimal.ZERO);
                }
            }
        }
    }

    /**
     * For DishAmountIntAggregationStrategy, builds a new SeparatedDecimalValue with the same id
     * and a part label made of the old second element plus the part number, such as "X.0" then
     * "X.1". Any other strategy gets the plain number.
     */
    public static Comparable<?> computeValueByStrategy(@NotNull FieldStrategy strategy, @NotNull BigDecimal newValue,
                                                       Map<FieldStrategy, Comparable> row, int part) {
        if (strategy instanceof DishAmountIntAggregationStrategy) {
            SeparatedDecimalValue oldValue = (SeparatedDecimalValue) row.get(strategy);
            String compositePart = String.format("%s.%d",
                    oldValue.getFirstStrict().getSecond(), part);
            return SeparatedDecimalValue.newPartFrom(oldValue.getIseId(), compositePart, newValue);
        }
        return newValue;
    }

    /**
     * Reads the number to scale: the second element of a SeparatedDecimalValue for
     * DishAmountIntAggregationStrategy, otherwise the value cast to BigDecimal.
     */
    public static BigDecimal getValueByStrategy(@NotNull FieldStrategy strategy, Comparable value) {
        if (strategy instanceof DishAmountIntAggregationStrategy) {
            SeparatedDecimalValue amount = (SeparatedDecimalValue) value;
            return amount.getSecondStrict();
        } else {
            return (BigDecimal) value;
        }
    }

    /**
     * Ordering and equality use only the order id, not the payments or sum.
     */
    protected final static class OrderPayments implements Comparable<OrderPayments> {
        private final Guid orderId;
        private BigDecimal orderSum;
        /**
         * Maps each transaction to the result function's value for it; preprocess emits split rows
         * in this map's key order.
         */
        private Map<TransactionInfo, Comparable> payments;

        public OrderPayments(final Guid orderId, BigDecimal orderSum) {
            payments = new ComparableMap<>();
            this.orderId = orderId;
            this.orderSum = orderSum;
        }

        public Map<TransactionInfo, Comparable> getPayments() {
            return payments;
        }

        @Override
        public int compareTo(@NotNull final OrderPayments o) {
            return Ordering.natural().compare(orderId, o.orderId);
        }

        public BigDecimal getOrderSum() {
            return orderSum;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof OrderPayments && orderId.equals(((OrderPayments) obj).orderId);
        }
    }

    /**
     * Grouping key for one projected row, built by getProjection's transformResult.
     */
    protected static class OrderKeyData {
        private Guid sessionId;
        private Guid orderId;
        private BigDecimal orderSum;

        public OrderKeyData(Guid sessionId, Guid orderId, BigDecimal orderSum) {
            this.sessionId = sessionId;
            this.orderId = orderId;
            this.orderSum = orderSum;
        }

        public Guid getOrderId() {
            return orderId;
        }

        public Guid getSessionId() {
            return sessionId;
        }

        public BigDecimal getOrderSum() {
            return orderSum;
        }
    }
}
