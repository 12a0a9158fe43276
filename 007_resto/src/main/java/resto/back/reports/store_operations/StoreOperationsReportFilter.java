/*
 * Holds the user's selection for the store operations report and applies it twice. createCriteria
 * turns it into a Hibernate query on AccountingTransaction, and isSatisfiedBy re-checks each
 * assembled report item in memory. In both paths an empty set means no restriction on that
 * dimension. The sets are final and their getters return the fields themselves, so callers fill
 * the filter by adding to the returned sets. Direction and the zero-row option are applied only by
 * isSatisfiedBy, while transaction and document types are applied only by createCriteria.
 */
package resto.back.reports.store_operations;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.validator.NotNull;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentType;
import resto.back.reports.StoreDataDirection;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.EntityRecord;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.IndexedProperty;
import resto.db.hibernate.PropertyValuesAllowedRaw;
import resto.front.User;
import resto.utils.DecimalUtils;

@DataClassEntityField
public class StoreOperationsReportFilter {
  @NotNull
  @org.jetbrains.annotations.NotNull
  private final Set<Store> primaryStores = new HashSet<>();
  @NotNull
  @org.jetbrains.annotations.NotNull
  private final Set<Account> secondaryAccounts = new HashSet<>();
  @NotNull
  @org.jetbrains.annotations.NotNull
  private final Set<User> counteragents = new HashSet<>();
  @NotNull
  @org.jetbrains.annotations.NotNull
  private final Set<Product> products = new HashSet<>();
  @NotNull
  @org.jetbrains.annotations.NotNull
  private final Set<Product> secondaryProducts = new HashSet<>();
  @NotNull
  @org.jetbrains.annotations.NotNull
  private final Set<TransactionType> transactionTypes = Sets.newHashSet();
  @NotNull
  @org.jetbrains.annotations.NotNull
  private final Set<DocumentType> documentTypes = Sets.newHashSet();
  /**
   * Defaults to INOUT, and isSatisfiedBy passes it the item's incoming flag.
   */
  @NotNull
  @org.jetbrains.annotations.NotNull
  private StoreDataDirection dataDirection = StoreDataDirection.INOUT;
  /**
   * Off by default, so isSatisfiedBy drops rows whose amount, sum and secondary amount are all
   * null or zero.
   */
  @DefaultBool(false)
  private boolean includeZeroAmountAndSum;

  @ConstructorWithoutArgs(publicInSharp = true)
  public StoreOperationsReportFilter() {
  }

  @org.jetbrains.annotations.NotNull
  public Set<Store> getPrimaryStores() {
    return primaryStores;
  }

  @org.jetbrains.annotations.NotNull
  public Set<Account> getSecondaryAccounts() {
    return secondaryAccounts;
  }

  @org.jetbrains.annotations.NotNull
  public Set<Product> getProducts() {
    return products;
  }

  @org.jetbrains.annotations.NotNull
  public Set<Product> getSecondaryProducts() {
    return secondaryProducts;
  }

  @org.jetbrains.annotations.NotNull
  public Set<User> getCounteragents() {
    return counteragents;
  }

  @org.jetbrains.annotations.NotNull
  public Set<TransactionType> getTransactionTypes() {
    return transactionTypes;
  }

  @org.jetbrains.annotations.NotNull
  public Set<DocumentType> getDocumentTypes() {
    return documentTypes;
  }

  @org.jetbrains.annotations.NotNull
  public StoreDataDirection getDataDirection() {
    return dataDirection;
  }

  public void setDataDirection(@org.jetbrains.annotations.NotNull StoreDataDirection dataDirection) {
    this.dataDirection = dataDirection;
  }

  public boolean isIncludeZeroAmountAndSum() {
    return includeZeroAmountAndSum;
  }

  public void setIncludeZeroAmountAndSum(boolean includeZeroAmountAndSum) {
    this.includeZeroAmountAndSum = includeZeroAmountAndSum;
  }

  /**
   * Every non-empty set must contain the item's matching value, and the conditions are ANDed. For
   * example, with primaryStores {S1} and the other sets empty, an item from store S2 fails. An
   * item with amount 0, sum null and secondary amount 5 is kept even when includeZeroAmountAndSum
   * is false.
   */
  public boolean isSatisfiedBy(StoreOperationsReportItem item) {
    return
        (primaryStores.isEmpty() || primaryStores.contains(item.getPrimaryStore())) &&
            (secondaryAccounts.isEmpty() || secondaryAccounts.contains(item.getSecondaryAccount())) &&
            (products.isEmpty() || products.contains(item.getProduct())) &&
            (counteragents.isEmpty() || counteragents.contains(item.getSecondaryCounteragent())) &&
            (secondaryProducts.isEmpty() || secondaryProducts.contains(item.getSecondaryProduct())) &&
            dataDirection.isSatisfiedBy(item.isIncoming()) &&
            // при выключенной опции отображать пустые записи отбрасываем item, у которого количество,
            // сумма и вторичное количество нулевые.
            (includeZeroAmountAndSum
                || !DecimalUtils.isNullOrZero(item.getAmount())
                || !DecimalUtils.isNullOrZero(item.getSum())
                || !DecimalUtils.isNullOrZero(item.getSecondaryAmount()));
  }

  /**
   * Obtains the criteria from HibernateSession.get(), so a session must be reachable that way.
   * Each criteria.add below is ANDed with the others, and each one ORs the FROM and TO sides of
   * the transaction.
   */
  public Criteria createCriteria() {
    final Criteria criteria = HibernateSession.get().createCriteria(AccountingTransaction.class);
    final IndexedProperty<Account> atAccountFrom = AccountingTransaction.FROM.getAccount();
    final IndexedProperty<Account> atAccountTo = AccountingTransaction.TO.getAccount();
    final PropertyValuesAllowedRaw<User> atCounteragentFrom = PropertyValuesAllowedRaw.ofLegacy(AccountingTransaction.FROM.getCounteragent());
    final PropertyValuesAllowedRaw<User> atCounteragentTo = PropertyValuesAllowedRaw.ofLegacy(AccountingTransaction.TO.getCounteragent());
    final PropertyValuesAllowedRaw<Product> atProductFrom = PropertyValuesAllowedRaw.ofLegacy(AccountingTransaction.FROM.getProduct());
    final PropertyValuesAllowedRaw<Product> atProductTo = PropertyValuesAllowedRaw.ofLegacy(AccountingTransaction.TO.getProduct());

    // The assignment compiles only because Store is an Account, which lets stores be compared with
    // the account properties.
    final Collection<? extends Account> stores = getPrimaryStores();
    if (stores.isEmpty()) {
      // With no stores chosen, a subquery selects the ids of EntityRecord rows typed as Store. The
      // transaction must then touch at least one store on either side.
      final DetachedCriteria isStore = DetachedCriteria.forClass(EntityRecord.class)
          .add(EntityRecord.TYPE.isEqualTo(Store.class.getSimpleName()))
          .setProjection(EntityRecord.ID.value());
      criteria.add(HibernateUtil.or(atAccountFrom.isIn(isStore), atAccountTo.isIn(isStore)));
    } else {
      criteria.add(HibernateUtil.or(
            atAccountFrom.isIn(stores),
            atAccountTo.isIn(stores)));
    }

    // A copy is made so that merging in the document types' transaction types does not change the
    // filter's own set. For example, {A} together with a document type yielding {B, C} gives IN
    // {A, B, C}. If both are empty, no type restriction is added.
    final Set<TransactionType> types = Sets.newHashSet(this.getTransactionTypes());
    for (DocumentType docType : getDocumentTypes()) {
      types.addAll(docType.getTransactionTypes());
    }
    if (!types.isEmpty()) {
      criteria.add(AccountingTransaction.TYPE.isIn(types));
    }

    if (!getSecondaryAccounts().isEmpty()) {
      criteria.add(HibernateUtil.or(
            atAccountFrom.isIn(getSecondaryAccounts()),
            atAccountTo.isIn(getSecondaryAccounts())));
    }
    if (!getCounteragents().isEmpty()) {
      criteria.add(HibernateUtil.or(
              atCounteragentFrom.isIn(getCounteragents()),
              atCounteragentTo.isIn(getCounteragents())));
    }
    // Products and secondary products are matched against the same FROM/TO product properties.
    // When both are set, each must be found on some side of the transaction.
    if (!getProducts().isEmpty()) {
      criteria.add(HibernateUtil.or(
              atProductFrom.isIn(getProducts()),
              atProductTo.isIn(getProducts())));
    }
    if (!getSecondaryProducts().isEmpty()) {
      criteria.add(HibernateUtil.or(
              atProductFrom.isIn(getSecondaryProducts()),
              atProductTo.isIn(getSecondaryProducts())));
    }

    return criteria;
  }

  /**
   * Returns the other collection as is when one argument is null. Otherwise it returns a new set
   * of the elements of set2 that set1 contains.
   */
  private static <T> Collection<T> intersection(Collection<T> set1, Collection<T> set2) {
    if (set1 == null) return set2;
    if (set2 == null) return set1;
    HashSet<T> result = new HashSet<>();
    for (T t : set2) {
      if (set1.contains(t)) result.add(t);
    }
    return result;
  }
}
