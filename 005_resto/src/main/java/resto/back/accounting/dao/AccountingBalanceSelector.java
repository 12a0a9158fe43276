/*
 * Reads account turnovers of accounting transactions over a date interval, split into the periods
 * of a date detalization. selectTurnoverDetailedByDate runs the work inside RestoTempSession.exec.
 * select first seeds an empty amount map for every period bound the detalization gives. It then
 * queries the transactions twice, once per side, grouping by the side's account and the detalized
 * date and projecting the aggregation strategy's value. Rows of the to side are added to their
 * account in the period's map and rows of the from side are subtracted, so a transaction between
 * two accounts moves its value from one to the other within its period.
 */
package resto.back.accounting.dao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionSpecification;
import resto.back.accounting.aggregation.TransactionAggregationStrategy;
import resto.back.reports.DateDetalizationHandler;
import resto.back.store.Product;
import resto.chain.corporation.DateFormatSettings;
import resto.chain.corporation.DepartmentEntity;
import resto.db.RestoTempSession;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyInCriteriaEntity;
import resto.db.hibernate.TypedProjection;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.utils.DecimalUtils;
import resto.utils.collect.AmountMap;

/**
 * Turnovers of accounts: the {@code to} side of a transaction adds its value to the account, the
 * {@code from} side subtracts it.
 */
public final class AccountingBalanceSelector {

    /** Department of a transaction, for specifications. */
    public static final PropertyInCriteriaEntity<DepartmentEntity> AT_DEPARTMENT =
            PropertyInCriteriaEntity.forCriterionFactory(AccountingTransaction.DEPARTMENT);

    /**
     * Holds only static members and is never instantiated.
     */
    private AccountingBalanceSelector() {
    }

    /**
     * Turnovers of accounts within the dates by the periods of the detalization, keyed by the end
     * of each period; every period bound within the dates has an entry, empty for a period without
     * transactions.
     */
    @NotNull
    public static SortedMap<Date, AmountMap<Account, BigDecimal>> selectTurnoverDetailedByDate(
            @NotNull IntervalCriteria<Date> dateCriteria,
            @NotNull DateDetalizationHandler detalization,
            @NotNull DateFormatSettings dateSettings,
            @NotNull TransactionAggregationStrategy aggregationStrategy,
            @Nullable AccountingTransactionSpecification specification) {
        // the specification's conditions on collections may need the temporary tables of the session
        return RestoTempSession.exec(() -> select(dateCriteria, detalization, dateSettings, aggregationStrategy, specification));
    }

    @NotNull
    private static SortedMap<Date, AmountMap<Account, BigDecimal>> select(
            @NotNull IntervalCriteria<Date> dateCriteria,
            @NotNull DateDetalizationHandler detalization,
            @NotNull DateFormatSettings dateSettings,
            @NotNull TransactionAggregationStrategy aggregationStrategy,
            @Nullable AccountingTransactionSpecification specification) {
        // A TreeMap keeps the period keys in Date order.
        SortedMap<Date, AmountMap<Account, BigDecimal>> result = new TreeMap<>();
        // Every bound is seeded before any query, so a period without transactions still appears,
        // with an empty map.
        for (Date bound : detalization.getAllDates(dateCriteria.getFrom(), dateCriteria.getTo(), dateSettings)) {
            result.put(bound, AmountMap.newInstance());
        }
        // Both passes write into the same maps; additions and subtractions commute, so the order
        // of the sides does not change the totals.
        for (String side : new String[]{"to", "from"}) {
            boolean from = "from".equals(side);
            // The side's properties are reached by a path prefixed with the side name, such as
            // "to.account" or "from.account".
            Property<Account> accountProperty = new Property<>(side + ".account");
            TypedProjection<Account> account = accountProperty.typedGroupValue();
            TypedProjection<BigDecimal> value = aggregationStrategy.getValueProjection();
            // The date projection groups the transaction date by the detalization's period, so its
            // value in a row is the key the amounts go under.
            TypedProjection<Date> date = detalization.getTypedProjection(dateSettings, AccountingTransaction.DATE.getName());

            List<Criterion> criteria = new ArrayList<>();
            criteria.add(AccountingTransaction.DATE.satisfies(dateCriteria));
            // A transaction with no account on this side contributes nothing on this pass, and no
            // null account key reaches the maps.
            criteria.add(accountProperty.isNotNull());
            if (specification != null) {
                // The specification builds its condition against this side's account, counteragent
                // and product paths, and it is told whether this is the from side.
                Criterion sideCriterion = specification.getCriterion(
                        PropertyInCriteriaEntity.forAccountingTransactionSpecification(accountProperty),
                        PropertyInCriteriaEntity.forAccountingTransactionSpecification(new Property<User>(side + ".counteragent")),
                        PropertyInCriteriaEntity.forAccountingTransactionSpecification(new Property<Product>(side + ".product")),
                        from);
                if (sideCriterion != null) {
                    criteria.add(sideCriterion);
                }
            }
            // Account and date are grouping projections and value is the aggregate, so each row is
            // one account in one period on this side.
            TypedProjection<CriteriaResult> projection = new ProjectionBuilder().append(account).append(value).append(date).build();
            for (CriteriaResult row : HibernateUtil.fetchAll(AccountingTransaction.class, HibernateUtil.and(criteria), projection)) {
                // computeIfAbsent covers a row whose period key was not among the seeded bounds by
                // adding a new entry for it.
                AmountMap<Account, BigDecimal> amounts = result.computeIfAbsent(row.get(date), d -> AmountMap.newInstance());
                // The aggregate may come back null, so DecimalUtils.guardNulls is applied before
                // the value is added or subtracted.
                BigDecimal amount = DecimalUtils.guardNulls(row.get(value));
                // Example: a transaction of 100 from account A to account B in one period gives
                // +100 for B on the to pass and -100 for A on the from pass.
                if (from) {
                    amounts.subtract(row.get(account), amount);
                } else {
                    amounts.add(row.get(account), amount);
                }
            }
        }
        return result;
    }
}
