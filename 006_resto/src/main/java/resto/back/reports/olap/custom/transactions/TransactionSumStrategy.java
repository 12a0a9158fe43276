package resto.back.reports.olap.custom.transactions;

import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.AccountType;
import resto.back.accounting.AccountTypeGroup;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.combo.ComboFieldAggregatedFunctionStrategy;
import resto.utils.ComparablePair;
import resto.utils.Pair;
import resto.utils.math.Decimal;

import static resto.back.accounting.AccountType.COST_OF_GOODS_SOLD;
import static resto.back.accounting.AccountType.EXPENSES;
import static resto.back.accounting.AccountType.OTHER_EXPENSES;
import static resto.utils.Aggregators.set;
import static resto.utils.Aggregators.signedDecimalAggregator;
import static resto.utils.Functions.aggregate;

/**
 * Стратегия, собирающая сумму проводок в расчет сальдо.
 */
public class TransactionSumStrategy<TProj> extends ComboFieldAggregatedFunctionStrategy {

    public static final String TRANSACTION_SUM_KEY = "sum";
    public static final String ACCOUNT_TYPE_KEY = "accountType";

    protected static final Set<AccountType> SAVE_SIGN_ACCOUNT_TYPES = EnumSet.of(COST_OF_GOODS_SOLD, EXPENSES, OTHER_EXPENSES);
    protected static final Set<AccountTypeGroup> SAVE_SIGN_ACCOUNT_TYPE_GROUPS = EnumSet.of(AccountTypeGroup.ASSETS);

    /**
     * {@code false} означает, что стратегия всегда должна сохранять знак и не зависить от только что суммируемых типовых счетов
     * <p>
     * {@code true} означает, что стратегия должна учитывать и только что суммируемые типовые счета
     */
    private boolean autoSign = false;

    private Direction direction = Direction.BOTH;

    @SuppressWarnings("unchecked")
    public TransactionSumStrategy() {
        // Each row becomes an (account type, sum) pair, so collapse can choose a sign from the
        // account types.
        setReadFunction(comboMap -> new ComparablePair<AccountType, Decimal>(
                (AccountType) ((Map) comboMap).get(ACCOUNT_TYPE_KEY),
                (Decimal) ((Map) comboMap).get(TRANSACTION_SUM_KEY)));
    }

    /**
     * Конструирует стратегию, собирающую сумму проводок в расчет сальдо, с возможностью указать поведение по знаку
     *
     * @param autoSign         {@code false} означает, что стратегия все суммируемые проводки трактует так, как они были посчитаны,
     *                         не важно к какому типовому счету они относятся. В результате может получится отрицательное сальдо B дебиттовом счете
     *                         <p>
     *                         {@code true} означает, что стратегия все суммируемые проводки любого счета любой группы учета
     *                         приводятся к одному знаку, учитывая к какому типовому счету они относятся
     * @param direction        насправление потока, чтобы корректно вычислить сальдо
     */
    public TransactionSumStrategy(boolean autoSign, Direction direction) {
        // this() runs first so the read function is installed before the sign settings are
        // applied.
        this();
        this.autoSign = autoSign;
        this.direction = direction;
    }

    public BigDecimal collapseTyped(
            @NotNull ReportBuilder reportBuilder,
            @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
            @NotNull Collection<ComparablePair<AccountType, Decimal>> values,
            boolean isSummary) {
        return collapseValues(values);
    }

    @NotNull
    public BigDecimal collapseValues(@NotNull Collection<ComparablePair<AccountType, Decimal>> values) {
        // производим вычисление со стороны дебиторки, а потом трактуем в зависимости при необходимости
        Iterable<Decimal> sumValues = Iterables.transform(values, Pair::getSecondStrict);
        // The sum is taken from the debtor side with the direction's signum; BOTH passes 0.
        Decimal debtorSum = aggregate(sumValues, signedDecimalAggregator(direction.signum));
        // For BOTH the creditor view is just the negated debtor sum; otherwise it is aggregated
        // again with the opposite signum.
        Decimal creditorSum = direction == Direction.BOTH ? debtorSum.negate() : aggregate(sumValues, signedDecimalAggregator(-direction.signum));

        // A null account type in the set makes both containsAll checks below false, because
        // EnumSet never contains null.
        Set<AccountType> accountTypes = aggregate(Iterables.transform(values, Pair::getFirstStrict), set());
        @SuppressWarnings("ConstantConditions") //allow nulls
        Set<AccountTypeGroup> accountTypeGroups = aggregate(Iterables.transform(accountTypes, at -> at != null ? at.getGroup() : null), set());

        // containsAll is true for an empty set, so a cell with no values keeps the debtor sign.
        // Example: with autoSign on, 100 and -30 on asset accounts give 70, but on a liability
        // account they give -70.
        boolean saveSign = isAlwaysSaveSign() || SAVE_SIGN_ACCOUNT_TYPE_GROUPS.containsAll(accountTypeGroups) || SAVE_SIGN_ACCOUNT_TYPES.containsAll(accountTypes);

        BigDecimal result = (saveSign ? debtorSum : creditorSum).toBigDecimal();
        // Any explicit direction returns a magnitude, e.g. -70 becomes 70; BOTH keeps the sign.
        return direction == Direction.BOTH ? result : result.abs();
    }

    /**
     * @return {@code true} если стратегия всегда должна сохранять знак
     */
    private boolean isAlwaysSaveSign() {
        return !isAutoSign();
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public boolean isAutoSign() {
        return autoSign;
    }

    public void setAutoSign(boolean autoSign) {
        this.autoSign = autoSign;
    }

    @Override
    public Comparable collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map groupKey, @NotNull Collection values,
            boolean isSummary) {
        return collapseTyped(reportBuilder, groupKey, values, isSummary);
    }

    /**
     * signum gives the sign each direction applies when summing; BOTH uses 0.
     */
    public static enum Direction {

        INCOMING(1),

        OUTGOING(-1),

        /**
         * Не задаём дополнительное напрвление
         */
        BOTH(0);

        private int signum;

        private Direction(int signum) {
            this.signum = signum;
        }

    }

}
