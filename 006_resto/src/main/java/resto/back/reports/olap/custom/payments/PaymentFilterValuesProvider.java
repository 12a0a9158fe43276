/*
 * Builds the values offered by a payment report filter by enumerating synthetic TransactionInfo
 * combinations and passing each through the result function. When the function needs the
 * transaction type, every TransactionType is combined with all payment types, all users or all
 * currencies, depending on which of these the function requires. The results are sorted in a
 * TreeSet, together with the function's value for a null info when that value is not null. For
 * example, with the type and currency required and three currencies, each TransactionType yields
 * three infos. No inverse function is offered.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.CreditOrderTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionType;
import resto.back.reports.olap.engine.impl.filter.CacheableFilterValuesProvider;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.hibernate.Property;
import resto.front.User;
import resto.front.currency.CurrencyEntity;
import resto.front.payment.PaymentType;

/**
 * Класс, предоставляющий данные для фильтров
 * (значения отличаются в зависимости от того, с какими колонками мы работаем (тип транзакции, тип оплаты, юзер или валюта))
 */
public class PaymentFilterValuesProvider extends CacheableFilterValuesProvider {
  /**
   * Maps a TransactionInfo to a filter value; its getRequiredProperties decide which columns are
   * enumerated below.
   */
  private final TransactionResultFunction<Comparable> resultFunction;

  public PaymentFilterValuesProvider(TransactionResultFunction<Comparable> resultFunction) {
    this.resultFunction = resultFunction;
  }

  @Override
  protected Collection loadValues() {
    EntityManager em = RestoServiceLocator.get(EntityManager.class);
    
    // всевозможные значения для каждой из колонок
    Collection<TransactionInfo> transactionInfos = Sets.newHashSet();
    // When the type is not needed, the single null element makes the loop run once without setting
    // a type.
    Collection<TransactionType> transactionTypes = resultFunction.getRequiredProperties().contains(AccountingTransaction.TYPE) ?
        Arrays.asList(TransactionType.values()) : Collections.singleton(null);

    for (TransactionType transactionType : transactionTypes) {
      // Each info added below is built from this template, so it carries the current type when one
      // is set.
      TransactionInfo template = new TransactionInfo();
      if (transactionType != null) {
        template.put(AccountingTransaction.TYPE, transactionType);
      }
      // Only one of payment type, counteragent or currency is enumerated, in that order of
      // precedence; with none of them, the template with the transaction type alone is added.
      if (resultFunction.getRequiredProperties().contains(OrderPaymentTransaction.PAYMENT_TYPE)) {
        Collection<PaymentType> paymentTypes = em.getAll(PaymentType.class);
        for (PaymentType paymentType : paymentTypes) {
          TransactionInfo transactionInfo = new TransactionInfo(template);
          transactionInfo.put(OrderPaymentTransaction.PAYMENT_TYPE, paymentType);
          transactionInfos.add(transactionInfo);
        }
      } else if (resultFunction.getRequiredProperties().contains(CreditOrderTransaction.COUNTERAGENT)) {
        Collection<User> users = em.getAll(User.class);
        for (User user : users) {
          TransactionInfo transactionInfo = new TransactionInfo(template);
          transactionInfo.put(CreditOrderTransaction.COUNTERAGENT, user);
          transactionInfos.add(transactionInfo);
        }
      } else if (resultFunction.getRequiredProperties().contains(OrderPaymentTransaction.CURRENCY)) {
        Collection<CurrencyEntity> currencies = em.getAll(CurrencyEntity.class);
        for (CurrencyEntity currencyEntity : currencies) {
          TransactionInfo transactionInfo = new TransactionInfo(template);
          transactionInfo.put(OrderPaymentTransaction.CURRENCY, currencyEntity);
          transactionInfos.add(transactionInfo);
        }
      } else if (transactionType != null) {
        transactionInfos.add(template);
      }
    }
    // The TreeSet sorts the function results and merges equal ones, so the results must be
    // mutually comparable, and a null result would throw here.
    TreeSet<Comparable> result = Sets.newTreeSet(Collections2.transform(transactionInfos, resultFunction));
    // The function's value for a missing transaction is offered as well, but only when it is not
    // null.
    Comparable valueForNull = resultFunction.apply(null);
    if (valueForNull != null) {
      result.add(valueForNull);
    }
    return result;
  }

  @Override
  public Function<Comparable<?>, Collection<Object>> getInverseFunction() {
    // No inverse mapping from filter values back to objects is provided, so callers receive null.
    return null;
  }
}
