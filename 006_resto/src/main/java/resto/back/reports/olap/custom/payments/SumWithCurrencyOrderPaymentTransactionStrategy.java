/*
 * Combines the payment values of one report cell into a single SumInCurrencyPerOrder, keeping only
 * payments that match the cell's Currency and CurrencyRate grouping values. The engine calls
 * collapse with the group key, while getCollapseFunction collapses with no key, so no filter
 * applies there. Values may be OrderPayments holders, whose payments are unpacked, or single sums,
 * and duplicates are dropped before filtering. The result holds the summed amount and the currency
 * when one currency remains, only original sums when several mix, and zero when nothing matches.
 * The no-payment text set through the setter takes part in the currency filter.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.base.Function;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.chain.corporation.CorporationService;
import resto.front.currency.CurrencyEntity;
import resto.front.currency.SumInCurrency;
import resto.front.currency.SumInCurrencyPerOrder;
import resto.utils.DecimalUtils;

/**
 * Аггрегатор для проводок оплаты с суммой в валюте.
 */
public class SumWithCurrencyOrderPaymentTransactionStrategy extends AbstractOrderPaymentTransactionStrategy implements FieldAggregationStrategy<AbstractOrderPaymentTransactionStrategy.OrderKeyData, Comparable, SumInCurrencyPerOrder> {
    /**
     * Ids of the group strategies whose key values act as filters; getGroupKeyValue compares them
     * with FieldGroupStrategy.getId().
     */
    private static final String CURRENCY_STRATEGY_ID = "Currency";
    private static final String CURRENCY_RATE_STRATEGY_ID  = "CurrencyRate";

    /**
     * Текст для проводок оплат, которые не связаны с валютой
     */
    private String currencyNoPaymentValue;

    /**
     * reportBuilder and isSummary are not used, so summary and detail rows collapse the same way.
     */
    @Nullable
    @Override
    public SumInCurrencyPerOrder collapse(@NotNull final ReportBuilder reportBuilder,
                                          @NotNull final Map<FieldGroupStrategy, Comparable> groupKey,
                                          @NotNull final Collection<Comparable> values,
                                          final boolean isSummary) {
        return collapse(values, groupKey);
    }

    /**
     * groupKey may be null, in which case both filter values read as null and every payment passes
     * both filters.
     */
    private SumInCurrencyPerOrder collapse(final Collection<Comparable> values,
                                           @Nullable final Map<FieldGroupStrategy, Comparable> groupKey) {
        final String filterCurrency = getGroupKeyValue(groupKey, CURRENCY_STRATEGY_ID);
        final BigDecimal filterCurrencyRate = getGroupKeyValue(groupKey, CURRENCY_RATE_STRATEGY_ID);

        // A missing currency key, or one equal to the no-payment text, turns the currency filter
        // off, so all payments pass it.
        final boolean filterCurrencyIsNull = filterCurrency == null || filterCurrency.equals(currencyNoPaymentValue);
        // When the filter is the corporation's main currency, payments with no currency also
        // match, in line with TransactionCurrencyFunction showing such payments under the main
        // currency's ISO name.
        final boolean filterCurrencyIsMain = filterCurrency != null
                && filterCurrency.equals(CorporationService.getCorporation().getCurrency().getIsoName());

        // Фильтруем платежи, учитывая значение поля Валюта
        final List<SumInCurrencyPerOrder> sumsInCurrency = values.stream()
                .flatMap(v -> v instanceof OrderPayments ? ((OrderPayments)v).getPayments().values().stream()
                                                            .map(p -> (SumInCurrencyPerOrder)p) : Arrays.asList((SumInCurrencyPerOrder)v).stream())
                .distinct()
                .filter(s -> filterCurrencyIsNull
                        // Фильтруем здесь только проводки с ПУСТОЙ валютной
                        || (s.getCurrency() == null && filterCurrencyIsMain)
                        // А здесь проводки с указанной валютой
                        || (s.getCurrency() != null && filterCurrency.equals(s.getCurrency().getIsoName())))
                .filter(s -> filterCurrencyRate == null || DecimalUtils.areEqual(s.getCurrencyRate(), filterCurrencyRate))
                .collect(Collectors.toList());

        // The set may hold null for payments without a currency, so a mix of null and one currency
        // counts as two currencies.
        final Set<CurrencyEntity> currencies = sumsInCurrency.stream()
                .map(SumInCurrency::getCurrency)
                .collect(Collectors.toSet());

        SumInCurrencyPerOrder result;
        // No matching payments gives zero for both amounts, no currency and rate
        // MAIN_CURRENCY_RATE.
        if (sumsInCurrency.size() == 0) {
            result = new SumInCurrencyPerOrder(BigDecimal.ZERO, BigDecimal.ZERO, null, TransactionCurrencyRateFunction.MAIN_CURRENCY_RATE, null);
        }
        else if (currencies.size() == 1) {
            // This branch has at least one element, so get() on the reduce result always finds a
            // value; for example sums 10 and 5 with original sums 12 and 6 give sum 15 and
            // original sum 18.
            BigDecimal sum = sumsInCurrency.stream()
                    .map(SumInCurrency::getSum)
                    .reduce(BigDecimal::add).get();
            BigDecimal originalSum = sumsInCurrency.stream()
                    .map(SumInCurrency::getOriginalSum)
                    .reduce(BigDecimal::add).get();
            // The rate is left null here even when every payment has the same rate.
            result = new SumInCurrencyPerOrder(sum, originalSum, currencies.iterator().next(), null, null);
        } else {
            // Sums in different currencies are not added; the original sums are added and fill
            // both amounts, with no currency.
            BigDecimal originalSum = sumsInCurrency.stream()
                    .map(SumInCurrency::getOriginalSum)
                    .reduce(BigDecimal::add).get();
            result = new SumInCurrencyPerOrder(originalSum, originalSum, null, null, null);
        }

        return result;
    }


    /**
     * Takes the first key entry whose strategy id equals strategyId and casts its value to the
     * caller's type, or returns null when groupKey is null or no id matches. The cast is
     * unchecked, so a value of another type fails at the caller's assignment.
     */
    private <T extends Comparable> T getGroupKeyValue(@Nullable final Map<FieldGroupStrategy, Comparable> groupKey, @NonNls final String strategyId) {
        if (groupKey == null) {
            return null;
        }
        Optional<FieldGroupStrategy> strategy = groupKey.keySet().stream()
                .filter(s -> strategyId.equals(s.getId()))
                .findFirst();
        if (strategy.isPresent()) {
            return (T) groupKey.get(strategy.get());
        } else {
            return null;
        }
    }

    /**
     * Used where no group key exists; with a null key neither filter applies, so all distinct
     * payments are combined.
     */
    @Override
    public Function<Collection<Comparable>, Comparable> getCollapseFunction() {
        return values -> collapse(values, null);
    }

    public String getCurrencyNoPaymentValue() {
        return currencyNoPaymentValue;
    }

    /**
     * When a group's currency value equals this text, the currency filter is skipped for that
     * group.
     */
    public void setCurrencyNoPaymentValue(String currencyNoPaymentTransactionValue) {
        this.currencyNoPaymentValue = currencyNoPaymentTransactionValue;
    }
}
