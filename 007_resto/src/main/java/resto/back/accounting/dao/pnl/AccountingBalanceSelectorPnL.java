package resto.back.accounting.dao.pnl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionSpecification;
import resto.back.accounting.aggregation.TransactionAggregationStrategy;
import resto.back.store.Product;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.db.RestoTempSession;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyInCriteriaEntity;
import resto.db.hibernate.PropertyValuesAllowedRaw;
import resto.db.hibernate.TypedProjection;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.utils.DecimalUtils;
import resto.utils.collect.AmountMap;

/**
 * Turnover of accounts over a period, split by the period part, department and concept that the
 * selector's projections give. The {@code to} side of a transaction adds its value to the
 * account, the {@code from} side subtracts it.
 */
public class AccountingBalanceSelectorPnL {

    /**
     * Both sides go into the same result map. A transfer of 100 from account A to account B gives
     * B +100 and A −100 under one key.
     */
    private static final String[] SIDES = {"to", "from"};

    @NotNull
    public static Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> selectBalanceForDateDepartmentConception(
            @NotNull IntervalCriteria<Date> dateCriteria,
            @NotNull PnLAccountingSelectorComparator selector,
            @NotNull TransactionAggregationStrategy aggregationStrategy,
            @NotNull AccountingTransactionSpecification specification,
            @Nullable Collection<DepartmentEntity> departments,
            @Nullable Collection<Conception> conceptions,
            boolean includeNullConception) {
        // the specification's conditions on collections may need the temporary tables of the session
        return RestoTempSession.exec(() -> select(dateCriteria, selector, aggregationStrategy, specification, departments,
                conceptions, includeNullConception));
    }

    @NotNull
    private static Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> select(
            @NotNull IntervalCriteria<Date> dateCriteria,
            @NotNull PnLAccountingSelectorComparator selector,
            @NotNull TransactionAggregationStrategy aggregationStrategy,
            @NotNull AccountingTransactionSpecification specification,
            @Nullable Collection<DepartmentEntity> departments,
            @Nullable Collection<Conception> conceptions,
            boolean includeNullConception) {
        // Keys are matched by the selector, not by equals. Keys that differ only in a part the
        // selector does not compare share one entry, and their amounts add up.
        Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> result = new TreeMap<>(selector);
        for (String side : SIDES) {
            boolean from = "from".equals(side);
            // Either "to.account" or "from.account"; every property below is read from the same
            // side.
            Property<Account> accountProperty = new Property<>(side + ".account");
            TypedProjection<Account> account = accountProperty.typedGroupValue();
            TypedProjection<BigDecimal> value = aggregationStrategy.getValueProjection();
            TypedProjection<Date> date = selector.getDateProjection();
            TypedProjection<DepartmentEntity> department = selector.getDepartmentProjection();
            TypedProjection<Conception> conception = selector.getConceptionProjection();

            ProjectionBuilder builder = new ProjectionBuilder().append(account).append(value).append(date);
            // A part without a projection is not selected and stays null in every key.
            if (department != null) {
                builder.append(department);
            }
            if (conception != null) {
                builder.append(conception);
            }

            List<Criterion> criteria = new ArrayList<>();
            criteria.add(AccountingTransaction.DATE.satisfies(dateCriteria));
            // A transaction with no account on this side adds nothing for this side.
            criteria.add(accountProperty.isNotNull());
            // The specification builds its condition from this side's account, counteragent and
            // product, and from tells it which side it gets. Null means no condition.
            Criterion sideCriterion = specification.getCriterion(
                    PropertyInCriteriaEntity.forAccountingTransactionSpecification(accountProperty),
                    PropertyInCriteriaEntity.forAccountingTransactionSpecification(new Property<User>(side + ".counteragent")),
                    PropertyInCriteriaEntity.forAccountingTransactionSpecification(new Property<Product>(side + ".product")),
                    from);
            if (sideCriterion != null) {
                criteria.add(sideCriterion);
            }
            // Null departments means no filter by department. Null conceptions likewise means no
            // filter by concept.
            if (departments != null) {
                criteria.add(PropertyValuesAllowedRaw.ofOptionalProperty(AccountingTransaction.DEPARTMENT).isIn(departments));
            }
            if (conceptions != null) {
                Criterion inConceptions = PropertyValuesAllowedRaw.ofOptionalProperty(AccountingTransaction.CONCEPTION).isIn(conceptions);
                // Transactions without a concept are kept only when asked for. With conceptions
                // null they are never filtered out.
                criteria.add(includeNullConception
                        ? Restrictions.or(inConceptions, AccountingTransaction.CONCEPTION.isNull())
                        : inConceptions);
            }

            for (CriteriaResult row : HibernateUtil.fetchAll(AccountingTransaction.class, HibernateUtil.and(criteria), builder.build())) {
                DateDepartmentConceptionStructure key = new DateDepartmentConceptionStructure(
                        row.get(date),
                        department == null ? null : row.get(department),
                        conception == null ? null : row.get(conception));
                // The first row of a key creates its amounts.
                AmountMap<Account, BigDecimal> amounts = result.get(key);
                if (amounts == null) {
                    amounts = AmountMap.newInstance();
                    result.put(key, amounts);
                }
                BigDecimal amount = DecimalUtils.guardNulls(row.get(value));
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
