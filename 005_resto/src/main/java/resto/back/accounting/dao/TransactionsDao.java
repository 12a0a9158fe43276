/*
 * Reads accounting transactions through Hibernate criteria and folds them into balances, turnovers
 * and per-side transaction lists. Most queries run twice, once for the to side and once for the
 * from side. Each pass reaches the side's account, counteragent, product and amount by a path
 * prefixed with the side name. Results of the to side are added and results of the from side
 * subtracted in one AmountMap, mostly through addSide. Balances at a date use the transactions
 * strictly before it, turnovers use a half-open interval, and store-level results keep only rows
 * whose account is a Store.
 */
package resto.back.accounting.dao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.CashFlowCategory;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionWrapper;
import resto.back.accounting.aggregation.GroupField;
import resto.back.accounting.aggregation.GroupKey;
import resto.back.accounting.aggregation.ValueField;
import resto.back.accounting.TransactionWrapperImpl;
import resto.back.employees.CounteragentTransaction;
import resto.back.reports.AccountCounteragentPair;
import resto.back.reports.StoreProductPair;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.recompute.ProductValue;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.DecimalColumnProperty;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyValuesAllowedRaw;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.RestrictionUtils;
import resto.db.hibernate.TypedCriteria;
import resto.db.hibernate.TypedProjection;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.utils.DecimalUtils;
import resto.utils.collect.AmountMap;

import static resto.db.hibernate.HibernateUtil.and;

/**
 * Чтение бухгалтерских транзакций из базы. Требует открытой сессии Hibernate.
 * <p>
 * Остатки ("total") считаются по всем транзакциям раньше заданной даты: сторона {@code to}
 * транзакции прибавляет её сумму (количество) к счёту, сторона {@code from} — вычитает.
 */
public class TransactionsDao {

    /**
     * The side names double as the prefixes of the side property paths, as in "to" + ".account".
     */
    private static final String TO = "to";
    private static final String FROM = "from";

    /**
     * The sum is one column of the transaction, shared by both sides, so each pass sums the same
     * column and only the sign differs; amounts, by contrast, are per side.
     */
    private static final ComparableProperty<BigDecimal> SUM = new DecimalColumnProperty("sum");
    /**
     * Department is one per transaction, not per side, so both sides of a transaction fall under
     * the same department.
     */
    private static final Property<DepartmentEntity> DEPARTMENT = new Property<>("department");

    /** Транзакции оплат заказов с заданными идентификаторами. */
    @NotNull
    public List<OrderPaymentTransaction> getByOrderIds(@NotNull Collection<Guid> orderIds) {
        return PropertyUtil.split1(orderIds, orderIdsPart ->
                TypedCriteria.forClass(OrderPaymentTransaction.class)
                        .add(OrderPaymentTransaction.ORDER_ID.isIn(orderIdsPart))
                        .list());
    }

    /** Остатки (суммы) счетов на дату. */
    @NotNull
    public AmountMap<Account, BigDecimal> getTotalGroupedSum(@NotNull Date date) {
        AmountMap<Account, BigDecimal> result = AmountMap.newInstance();
        for (String side : new String[]{TO, FROM}) {
            TypedProjection<Account> account = new Property<Account>(side + ".account").typedGroupValue();
            TypedProjection<BigDecimal> sum = SUM.typedSum();
            // No product property is passed, so every transaction before the date is grouped by
            // this side's account.
            for (CriteriaResult row : select(date, null, account, sum)) {
                // Sides with no account are grouped under a null account and dropped here.
                if (row.get(account) != null) {
                    addSide(result, side, row.get(account), row.get(sum));
                }
            }
        }
        return result;
    }

    /** Остатки (суммы) счетов на дату по подразделениям и контрагентам. */
    @NotNull
    public AmountMap<AccountDepartmentCounteragentKey, BigDecimal> getTotalAccountDepartmentCounteragentSum(@NotNull Date date) {
        AmountMap<AccountDepartmentCounteragentKey, BigDecimal> result = AmountMap.newInstance();
        for (String side : new String[]{TO, FROM}) {
            TypedProjection<Account> account = new Property<Account>(side + ".account").typedGroupValue();
            TypedProjection<DepartmentEntity> department = DEPARTMENT.typedGroupValue();
            TypedProjection<User> counteragent = new Property<User>(side + ".counteragent").typedGroupValue();
            TypedProjection<BigDecimal> sum = SUM.typedSum();
            // Grouping by account, department and counteragent gives one row per combination on
            // this side. The counteragent is the side's own, while the department is the
            // transaction's.
            for (CriteriaResult row : select(date, null, account, department, counteragent, sum)) {
                if (row.get(account) != null) {
                    addSide(result, side, new AccountDepartmentCounteragentKey(row.get(account), row.get(department),
                            row.get(counteragent)), row.get(sum));
                }
            }
        }
        return result;
    }

    /** Количества товаров на складах на дату. */
    @NotNull
    public AmountMap<StoreProductPair, BigDecimal> getTotalDetailedAmount(@NotNull Date date) {
        return getTotalDetailed(date, true);
    }

    /** Суммы (себестоимость) товаров на складах на дату. */
    @NotNull
    public AmountMap<StoreProductPair, BigDecimal> getTotalDetailedSum(@NotNull Date date) {
        return getTotalDetailed(date, false);
    }

    /**
     * Количества или суммы по складу и товару. Товары приходят и уходят и со счетов, не
     * являющихся складами: такие стороны не учитываются.
     */
    @NotNull
    private static AmountMap<StoreProductPair, BigDecimal> getTotalDetailed(@NotNull Date date, boolean amounts) {
        AmountMap<StoreProductPair, BigDecimal> result = AmountMap.newInstance();
        for (String side : new String[]{TO, FROM}) {
            // The product path is passed to select, so only transactions with a product on this
            // side are read.
            Property<Product> productProperty = new Property<>(side + ".product");
            TypedProjection<Account> account = new Property<Account>(side + ".account").typedGroupValue();
            TypedProjection<Product> product = productProperty.typedGroupValue();
            // true picks this side's own amount column; false picks the transaction's shared sum
            // column.
            TypedProjection<BigDecimal> value = amounts
                    ? new DecimalColumnProperty(side + ".amount").typedSum()
                    : SUM.typedSum();
            for (CriteriaResult row : select(date, productProperty, account, product, value)) {
                // instanceof is false for null, so rows with no account are dropped together with
                // rows on non-store accounts.
                if (row.get(account) instanceof Store) {
                    addSide(result, side, new StoreProductPair((Store) row.get(account), row.get(product)), row.get(value));
                }
            }
        }
        return result;
    }

    /** Order of transactions by date. */
    public enum SortOrder {
        ASCENDING,
        DESCENDING
    }

    /** Sides on the account of the transactions within the dates. */
    @NotNull
    public Iterator<TransactionWrapper> selectRange(@NotNull IntervalCriteria<Date> dates, @NotNull Account account,
                                                    @NotNull SortOrder order) {
        // The filter accepts every side, because the condition already restricts the account.
        return selectSides(dates, order, side -> side.account.isEqualTo(account), side -> true);
    }

    /** Sides on the account with the counteragent of the transactions within the dates. */
    @NotNull
    public Iterator<TransactionWrapper> selectRange(@NotNull IntervalCriteria<Date> dates, @NotNull Account account,
                                                    @NotNull User counteragent, @NotNull SortOrder order) {
        return selectSides(dates, order,
                side -> and(side.account.isEqualTo(account), side.counteragent.isEqualTo(counteragent)), side -> true);
    }

    /** Sides with the products on the stores of the transactions within the dates. */
    @NotNull
    public Iterator<TransactionWrapper> selectRange(@NotNull IntervalCriteria<Date> dates, @NotNull Collection<Store> stores,
                                                    @NotNull Collection<Product> products, @NotNull SortOrder order) {
        // A side matches when its account is one of the stores and its product is one of the
        // products.
        return selectSides(dates, order,
                side -> and(side.account.isIn(stores), side.product.isIn(products)), side -> true);
    }

    /** Sides with the product on any store of the transactions within the dates. */
    @NotNull
    public Iterator<TransactionWrapper> selectRange(@NotNull IntervalCriteria<Date> dates, @NotNull Product product,
                                                    @NotNull SortOrder order) {
        // The query restricts only the product, so the account type is checked on each loaded
        // side. A transaction that moves the product between two stores therefore gives two
        // wrappers.
        return selectSides(dates, order, side -> side.product.isEqualTo(product),
                wrapper -> wrapper.getAccount() instanceof Store);
    }

    @NotNull
    public Collection<CounteragentTransaction> getByScheduleItemIds(@NotNull Collection<Guid> scheduleItemIds) {
        return PropertyUtil.split1(scheduleItemIds, part ->
                TypedCriteria.forClass(CounteragentTransaction.class)
                        .add(CounteragentTransaction.SCHEDULE_ITEM_ID.isIn(part))
                        .list());
    }

    @NotNull
    public Collection<CounteragentTransaction> getByAttendanceEntryIds(@NotNull Collection<Guid> attendanceEntryIds) {
        return PropertyUtil.split1(attendanceEntryIds, part ->
                TypedCriteria.forClass(CounteragentTransaction.class)
                        .add(CounteragentTransaction.ATTENDANCE_ENTRY_ID.isIn(part))
                        .list());
    }

    /** Balance of the account for the counteragent at the date, in the departments (in all for null). */
    @NotNull
    public BigDecimal getTotalSum(@NotNull Date date, @NotNull Account account,
                                  @Nullable Collection<DepartmentEntity> departments, @NotNull User counteragent) {
        // With departments null the department condition is TRUE_CRITERION, so transactions of
        // every department count.
        return getBalance(date, side -> and(new Property<Account>(side + ".account").isEqualTo(account),
                new Property<User>(side + ".counteragent").isEqualTo(counteragent),
                departments == null ? RestrictionUtils.TRUE_CRITERION
                        : PropertyValuesAllowedRaw.ofOptionalProperty(DEPARTMENT).isIn(departments)));
    }

    /** Balance of all accounts kept for the counteragent at the date. */
    @NotNull
    public BigDecimal getTotalSum(@NotNull Date date, @NotNull User counteragent) {
        // There is no account condition, so every account on a side that carries this counteragent
        // counts toward the one result.
        return getBalance(date, side -> new Property<User>(side + ".counteragent").isEqualTo(counteragent));
    }

    /**
     * Sum of the transactions before the date whose side meets the condition (made for each side):
     * the {@code to} side adds its sum, the {@code from} side subtracts it.
     */
    @NotNull
    private static BigDecimal getBalance(@NotNull Date date, @NotNull java.util.function.Function<String, Criterion> sideCondition) {
        BigDecimal result = BigDecimal.ZERO;
        for (String side : new String[]{TO, FROM}) {
            // One aggregate query runs per side. SUM over no rows gives null, and guardNulls is
            // applied to it before the arithmetic.
            BigDecimal value = DecimalUtils.guardNulls(HibernateUtil.fetch(AccountingTransaction.class,
                    and(AccountingTransaction.DATE.lessThan(date), sideCondition.apply(side)), SUM.typedSum()));
            // Example: to sides totalling 500 and from sides totalling 180 give a balance of 320.
            result = TO.equals(side) ? result.add(value) : result.subtract(value);
        }
        return result;
    }

    /** Amounts of the product on the stores at the date. */
    @NotNull
    public AmountMap<Store, BigDecimal> getTotalGroupedAmount(@NotNull Date date, @NotNull Product product) {
        return getTotalByStores(date, product, true);
    }

    /** Amount of the product on all stores at the date. */
    @NotNull
    public BigDecimal getTotalAmount(@NotNull Date date, @NotNull Product product) {
        return getTotalByStores(date, product, true).sumOfItems();
    }

    /** Costs of the product on the stores at the date. */
    @NotNull
    public AmountMap<Store, BigDecimal> getTotalGroupedSum(@NotNull Date date, @NotNull Product product) {
        return getTotalByStores(date, product, false);
    }

    /** Cost of the product on all stores at the date. */
    @NotNull
    public BigDecimal getTotalSum(@NotNull Date date, @NotNull Product product) {
        return getTotalByStores(date, product, false).sumOfItems();
    }

    @NotNull
    private static AmountMap<Store, BigDecimal> getTotalByStores(@NotNull Date date, @NotNull Product product, boolean amounts) {
        AmountMap<Store, BigDecimal> result = AmountMap.newInstance();
        for (String side : new String[]{TO, FROM}) {
            TypedProjection<Account> account = new Property<Account>(side + ".account").typedGroupValue();
            TypedProjection<BigDecimal> value = amounts
                    ? new DecimalColumnProperty(side + ".amount").typedSum()
                    : SUM.typedSum();
            // Rows are read back by projection object, not by position.
            TypedProjection<CriteriaResult> projection = new ProjectionBuilder().appendAll(account, value).build();
            // This side's product must equal the given product, which also leaves out sides
            // without a product.
            for (CriteriaResult row : HibernateUtil.fetchAll(AccountingTransaction.class,
                    and(AccountingTransaction.DATE.lessThan(date), new Property<Product>(side + ".product").isEqualTo(product)),
                    projection)) {
                // Rows with a null account or a non-store account are skipped.
                if (row.get(account) instanceof Store) {
                    addSide(result, side, (Store) row.get(account), row.get(value));
                }
            }
        }
        return result;
    }

    /** Amounts, costs and VAT of products on the stores (all for null) at the date, for the products (all for null). */
    @NotNull
    public AmountMap<StoreProductPair, ProductValue> getTotalGroupedProductValues(@NotNull Date date,
                                                                                @Nullable Collection<Store> stores,
                                                                                @Nullable Collection<Product> products) {
        // The map is created over ProductValue.VECTOR_SPACE, so add and subtract combine
        // ProductValue objects rather than single decimals.
        AmountMap<StoreProductPair, ProductValue> result = AmountMap.newInstance(ProductValue.VECTOR_SPACE);
        for (String side : new String[]{TO, FROM}) {
            Property<Product> productProperty = new Property<>(side + ".product");
            TypedProjection<Account> account = new Property<Account>(side + ".account").typedGroupValue();
            TypedProjection<Product> product = productProperty.typedGroupValue();
            // Amount is this side's own; sum and VAT come from the transaction and are shared by
            // both sides.
            TypedProjection<BigDecimal> amount = new DecimalColumnProperty(side + ".amount").typedSum();
            TypedProjection<BigDecimal> sum = SUM.typedSum();
            TypedProjection<BigDecimal> sumNds = AccountingTransaction.SUM_NDS.typedSum();
            TypedProjection<CriteriaResult> projection = new ProjectionBuilder().appendAll(account, product, amount, sum, sumNds).build();
            // Null stores or products become TRUE_CRITERION. The stores filter applies to this
            // side's account, so a transaction into a listed store from an unlisted one counts
            // only on its to pass.
            Criterion criterion = and(AccountingTransaction.DATE.lessThan(date), productProperty.isNotNull(),
                    stores == null ? RestrictionUtils.TRUE_CRITERION
                            : PropertyValuesAllowedRaw.ofOptionalProperty(new Property<Account>(side + ".account")).isIn(stores),
                    products == null ? RestrictionUtils.TRUE_CRITERION
                            : PropertyValuesAllowedRaw.ofOptionalProperty(productProperty).isIn(products));
            for (CriteriaResult row : HibernateUtil.fetchAll(AccountingTransaction.class, criterion, projection)) {
                if (row.get(account) instanceof Store) {
                    // The constructor takes sum, amount and VAT in that order, which differs from
                    // the projection order of amount, sum and VAT.
                    ProductValue value = new ProductValue(DecimalUtils.guardNulls(row.get(sum)),
                            DecimalUtils.guardNulls(row.get(amount)), DecimalUtils.guardNulls(row.get(sumNds)));
                    StoreProductPair key = new StoreProductPair((Store) row.get(account), row.get(product));
                    // The sign applies to the whole value, so a from side subtracts its amount,
                    // cost and VAT together.
                    if (TO.equals(side)) {
                        result.add(key, value);
                    } else {
                        result.subtract(key, value);
                    }
                }
            }
        }
        return result;
    }

    /** Balances of accounts by counteragents at the date, in the departments (in all for null). */
    @NotNull
    public AmountMap<AccountCounteragentPair, BigDecimal> getTotalGroupedDetailedSumByDepartments(
            @NotNull Date date, @Nullable Collection<DepartmentEntity> departments) {
        AmountMap<AccountCounteragentPair, BigDecimal> result = AmountMap.newInstance();
        for (String side : new String[]{TO, FROM}) {
            TypedProjection<Account> account = new Property<Account>(side + ".account").typedGroupValue();
            TypedProjection<User> counteragent = new Property<User>(side + ".counteragent").typedGroupValue();
            TypedProjection<BigDecimal> sum = SUM.typedSum();
            TypedProjection<CriteriaResult> projection = new ProjectionBuilder().appendAll(account, counteragent, sum).build();
            // inDepartmentsBefore restricts by date and, when departments are given, by the
            // transaction's department.
            for (CriteriaResult row : HibernateUtil.fetchAll(AccountingTransaction.class,
                    inDepartmentsBefore(date, departments), projection)) {
                // A row with no account is dropped, but a null counteragent is kept as part of the
                // pair.
                if (row.get(account) != null) {
                    addSide(result, side, new AccountCounteragentPair(row.get(account), row.get(counteragent)), row.get(sum));
                }
            }
        }
        return result;
    }

    /** Balances of accounts at the date, in the departments (in all for null). */
    @NotNull
    public AmountMap<Account, BigDecimal> getTotalGroupedSumForDepartments(@NotNull Date date,
                                                                        @Nullable Collection<DepartmentEntity> departments) {
        AmountMap<Account, BigDecimal> result = AmountMap.newInstance();
        for (String side : new String[]{TO, FROM}) {
            TypedProjection<Account> account = new Property<Account>(side + ".account").typedGroupValue();
            TypedProjection<BigDecimal> sum = SUM.typedSum();
            TypedProjection<CriteriaResult> projection = new ProjectionBuilder().appendAll(account, sum).build();
            for (CriteriaResult row : HibernateUtil.fetchAll(AccountingTransaction.class,
                    inDepartmentsBefore(date, departments), projection)) {
                if (row.get(account) != null) {
                    addSide(result, side, row.get(account), row.get(sum));
                }
            }
        }
        return result;
    }

    /** Amounts of products on the stores (on all for null) at the date. */
    @NotNull
    public AmountMap<StoreProductPair, BigDecimal> getTotalDetailedAmountForStores(@NotNull Date date,
                                                                                  @Nullable Collection<Store> stores) {
        // The full store-product amounts are read for every store and then narrowed in memory;
        // null stores keep every store, and the null products argument keeps every product.
        return retainStoresProducts(getTotalDetailed(date, true), stores, null);
    }

    /** Amounts of the products on the stores at the date. */
    @NotNull
    public AmountMap<StoreProductPair, BigDecimal> getTotalDetailedAmountByStoresProducts(@NotNull Date date,
                                                                                         @NotNull Collection<Store> stores,
                                                                                         @NotNull Collection<Product> products) {
        return retainStoresProducts(getTotalDetailed(date, true), stores, products);
    }

    /** Keeps the values of the stores and of the products (all for null) and removes the others. */
    @NotNull
    private static AmountMap<StoreProductPair, BigDecimal> retainStoresProducts(@NotNull AmountMap<StoreProductPair, BigDecimal> result,
                                                                               @Nullable Collection<Store> stores,
                                                                               @Nullable Collection<Product> products) {
        // The keys are copied into a list first, so entries can be removed while the copy is
        // iterated.
        for (StoreProductPair pair : new ArrayList<>(result.getKeys())) {
            // && binds tighter than ||, so a pair is removed when a given store list lacks its
            // store or a given product list lacks its product.
            if (stores != null && !stores.contains(pair.getStore()) || products != null && !products.contains(pair.getProduct())) {
                result.remove(pair);
            }
        }
        return result;
    }

    @NotNull
    private static Criterion inDepartmentsBefore(@NotNull Date date, @Nullable Collection<DepartmentEntity> departments) {
        // Null departments means no department condition at all, not an empty isIn.
        return departments == null
                ? AccountingTransaction.DATE.lessThan(date)
                : and(AccountingTransaction.DATE.lessThan(date),
                PropertyValuesAllowedRaw.ofOptionalProperty(DEPARTMENT).isIn(departments));
    }

    /**
     * Turnovers from the first date (included) to the last (excluded), grouped by the fields, of
     * the transactions whose fields are among the filter values: the {@code to} side adds its
     * value to its account, the {@code from} side subtracts it.
     */
    @NotNull
    public AmountMap<GroupKey, BigDecimal> getTurnoverGroupedValue(@NotNull Date dateFrom, @NotNull Date dateTo,
                                                                   @NotNull Map<GroupField, Collection<? extends PersistedEntity>> filters,
                                                                   @NotNull Collection<GroupField> groupFields,
                                                                   @NotNull ValueField valueField) {
        AmountMap<GroupKey, BigDecimal> result = AmountMap.newInstance();
        for (String side : new String[]{TO, FROM}) {
            // The other side supplies the counterpart account: from.account on the to pass and
            // to.account on the from pass.
            String other = TO.equals(side) ? FROM : TO;
            // The map is rebuilt for each side because ACCOUNT and COUNTERPART_ACCOUNT swap paths;
            // department, conception and cash flow category belong to the transaction itself.
            Map<GroupField, Property<? extends PersistedEntity>> properties = new EnumMap<>(GroupField.class);
            properties.put(GroupField.DEPARTMENT, DEPARTMENT);
            properties.put(GroupField.CONCEPTION, AccountingTransaction.CONCEPTION);
            properties.put(GroupField.ACCOUNT, new Property<Account>(side + ".account"));
            properties.put(GroupField.CASH_FLOW_CATEGORY, AccountingTransaction.CASH_FLOW_CATEGORY);
            properties.put(GroupField.COUNTERPART_ACCOUNT, new Property<Account>(other + ".account"));

            ProjectionBuilder builder = new ProjectionBuilder();
            Map<GroupField, TypedProjection<? extends PersistedEntity>> projections = new EnumMap<>(GroupField.class);
            for (GroupField field : groupFields) {
                // The property is looked up here without a null check, so each field in
                // groupFields must be one of the five put above. A field missing from groupFields
                // gets no projection, and its part of the GroupKey is null.
                TypedProjection<? extends PersistedEntity> projection = properties.get(field).typedGroupValue();
                projections.put(field, projection);
                builder.append(projection);
            }
            TypedProjection<BigDecimal> value = SUM.typedSum();
            builder.append(value);

            List<Criterion> criteria = new ArrayList<>();
            // Half-open interval: dateFrom counts and dateTo does not, so consecutive periods such
            // as [1st, 2nd) and [2nd, 3rd) never count the same transaction twice.
            criteria.add(AccountingTransaction.DATE.betweenIncludingLower(dateFrom, dateTo));
            // A side with no account is skipped, so a transaction with only a to account adds on
            // the to pass and is absent from the from pass.
            criteria.add(new Property<Account>(side + ".account").isNotNull());
            // Filters test the same per-side properties, so an ACCOUNT filter checks this side's
            // account and a COUNTERPART_ACCOUNT filter checks the other side's account; each
            // filter key must also be one of the five fields put above.
            for (Map.Entry<GroupField, Collection<? extends PersistedEntity>> filter : filters.entrySet()) {
                // The cast lets isIn take a filter collection of any persisted entity type.
                @SuppressWarnings("unchecked")
                Property<PersistedEntity> property = (Property<PersistedEntity>) properties.get(filter.getKey());
                criteria.add(PropertyValuesAllowedRaw.ofOptionalProperty(property).isIn(filter.getValue()));
            }
            for (CriteriaResult row : HibernateUtil.fetchAll(AccountingTransaction.class, HibernateUtil.and(criteria), builder.build())) {
                // Example: grouping by ACCOUNT only, a transaction of 100 from A to B gives the
                // key with only B set, +100 on the to pass, and the key with only A set, -100 on
                // the from pass.
                GroupKey key = new GroupKey(
                        (DepartmentEntity) valueOf(row, projections.get(GroupField.DEPARTMENT)),
                        (Conception) valueOf(row, projections.get(GroupField.CONCEPTION)),
                        (Account) valueOf(row, projections.get(GroupField.ACCOUNT)),
                        (CashFlowCategory) valueOf(row, projections.get(GroupField.CASH_FLOW_CATEGORY)),
                        (Account) valueOf(row, projections.get(GroupField.COUNTERPART_ACCOUNT)));
                addSide(result, side, key, row.get(value));
            }
        }
        return result;
    }

    @Nullable
    private static Object valueOf(@NotNull CriteriaResult row, @Nullable TypedProjection<?> projection) {
        // A null projection means the field was not grouped, so its part of the key is null.
        return projection == null ? null : row.get(projection);
    }

    /** Property paths of one side of a transaction. */
    private static final class Side {
        final String name;
        final PropertyValuesAllowedRaw<Account> account;
        final PropertyValuesAllowedRaw<User> counteragent;
        final PropertyValuesAllowedRaw<Product> product;

        Side(String name) {
            this.name = name;
            this.account = PropertyValuesAllowedRaw.ofOptionalProperty(new Property<Account>(name + ".account"));
            this.counteragent = PropertyValuesAllowedRaw.ofOptionalProperty(new Property<User>(name + ".counteragent"));
            this.product = PropertyValuesAllowedRaw.ofOptionalProperty(new Property<Product>(name + ".product"));
        }
    }

    /**
     * The sides of transactions within the dates that meet the side condition (made for each side)
     * and then the filter, ordered by date (then by id, the to side first).
     */
    @NotNull
    private static Iterator<TransactionWrapper> selectSides(@NotNull IntervalCriteria<Date> dates, @NotNull SortOrder order,
                                                            @NotNull java.util.function.Function<Side, Criterion> sideCondition,
                                                            @NotNull java.util.function.Predicate<TransactionWrapper> filter) {
        List<TransactionWrapper> result = new ArrayList<>();
        // There is one query per side, so a transaction whose two sides both meet the condition is
        // loaded twice and gives two wrappers.
        for (String name : new String[]{TO, FROM}) {
            Side side = new Side(name);
            for (AccountingTransaction transaction : TypedCriteria.forClass(AccountingTransaction.class)
                    .add(AccountingTransaction.DATE.satisfies(dates))
                    .add(sideCondition.apply(side))
                    .list()) {
                // The wrapper records which side it stands for: true on the to pass.
                TransactionWrapper wrapper = new TransactionWrapperImpl(transaction, TO.equals(name));
                if (filter.test(wrapper)) {
                    result.add(wrapper);
                }
            }
        }
        // Ties on date are broken by transaction id and then by side. !isToFlag is false for the
        // to side, and false sorts before true, so the to side comes first in ascending order.
        Comparator<TransactionWrapper> comparator = Comparator.comparing(TransactionWrapper::getDate)
                .thenComparing(wrapper -> wrapper.get().getId())
                .thenComparing(wrapper -> !wrapper.isToFlag());
        // reversed() flips every key, so in descending order the from side of a transaction comes
        // before its to side.
        result.sort(order == SortOrder.ASCENDING ? comparator : comparator.reversed());
        // All matching sides are loaded and sorted in memory before the iterator is returned.
        return result.iterator();
    }

    /**
     * Сгруппированные значения транзакций раньше даты; если задано свойство товара, только
     * транзакции с товаром на этой стороне.
     */
    @NotNull
    private static List<CriteriaResult> select(@NotNull Date date, Property<Product> productProperty,
                                               @NotNull TypedProjection<?>... projections) {
        TypedProjection<CriteriaResult> projection = new ProjectionBuilder().appendAll(projections).build();
        // With a null productProperty every transaction before the date is read; otherwise only
        // those with a product on that side.
        return HibernateUtil.fetchAll(AccountingTransaction.class,
                productProperty == null
                        ? AccountingTransaction.DATE.lessThan(date)
                        : and(AccountingTransaction.DATE.lessThan(date), productProperty.isNotNull()),
                projection);
    }

    private static <K> void addSide(@NotNull AmountMap<K, BigDecimal> result, @NotNull String side, @NotNull K key,
                                    BigDecimal value) {
        // Only the exact string TO adds; any other side name subtracts.
        if (TO.equals(side)) {
            // A group whose values are all null gives a null SUM, so guardNulls is applied before
            // the value is added or subtracted.
            result.add(key, DecimalUtils.guardNulls(value));
        } else {
            result.subtract(key, DecimalUtils.guardNulls(value));
        }
    }

    /** Transactions of the class made in the session. */
    @NotNull
    public <T extends AccountingTransaction> List<T> getBySessionId(@NotNull Class<T> cls, @NotNull Guid sessionId) {
        return TypedCriteria.forClass(cls).add(AccountingTransaction.SESSION_ID.isEqualTo(sessionId)).list();
    }

    /** Transactions of the class made in the sessions. */
    @NotNull
    public <T extends AccountingTransaction> List<T> getBySessionIds(@NotNull Class<T> cls, @NotNull Collection<Guid> sessionIds) {
        return PropertyUtil.split1(sessionIds, sessionIdsPart ->
                TypedCriteria.forClass(cls).add(AccountingTransaction.SESSION_ID.isIn(sessionIdsPart)).list());
    }

    /** Cost sums of the products on the stores at the date. */
    @NotNull
    public AmountMap<StoreProductPair, BigDecimal> getTotalDetailedSumByStoresProducts(@NotNull Date date,
                                                                                      @NotNull Collection<Store> stores,
                                                                                      @NotNull Collection<Product> products) {
        // All store-product cost sums before the date are read and then narrowed in memory to the
        // listed stores and products.
        return retainStoresProducts(getTotalDetailedSum(date), stores, products);
    }
}
