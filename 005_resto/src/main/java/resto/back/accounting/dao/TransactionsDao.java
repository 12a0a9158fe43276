package resto.back.accounting.dao;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.reports.StoreProductPair;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.db.hibernate.TypedProjection;
import resto.front.User;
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

    private static final String TO = "to";
    private static final String FROM = "from";

    private static final ComparableProperty<BigDecimal> SUM = new ComparableProperty<>("sum");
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
            for (CriteriaResult row : select(date, null, account, sum)) {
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
            Property<Product> productProperty = new Property<>(side + ".product");
            TypedProjection<Account> account = new Property<Account>(side + ".account").typedGroupValue();
            TypedProjection<Product> product = productProperty.typedGroupValue();
            TypedProjection<BigDecimal> value = amounts
                    ? new ComparableProperty<BigDecimal>(side + ".amount").typedSum()
                    : SUM.typedSum();
            for (CriteriaResult row : select(date, productProperty, account, product, value)) {
                if (row.get(account) instanceof Store) {
                    addSide(result, side, new StoreProductPair((Store) row.get(account), row.get(product)), row.get(value));
                }
            }
        }
        return result;
    }

    /**
     * Сгруппированные значения транзакций раньше даты; если задано свойство товара, только
     * транзакции с товаром на этой стороне.
     */
    @NotNull
    private static List<CriteriaResult> select(@NotNull Date date, Property<Product> productProperty,
                                               @NotNull TypedProjection<?>... projections) {
        TypedProjection<CriteriaResult> projection = new ProjectionBuilder().appendAll(projections).build();
        return HibernateUtil.fetchAll(AccountingTransaction.class,
                productProperty == null
                        ? AccountingTransaction.DATE.lessThan(date)
                        : and(AccountingTransaction.DATE.lessThan(date), productProperty.isNotNull()),
                projection);
    }

    private static <K> void addSide(@NotNull AmountMap<K, BigDecimal> result, @NotNull String side, @NotNull K key,
                                    BigDecimal value) {
        if (TO.equals(side)) {
            result.add(key, DecimalUtils.guardNulls(value));
        } else {
            result.subtract(key, DecimalUtils.guardNulls(value));
        }
    }
}
