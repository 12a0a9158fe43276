/*
 * Loads the payment transactions of a set of orders as TransactionInfo rows grouped by order id,
 * then drops tips and matched prepayment transactions. loadTransactionsInfo picks one of three
 * paths from RestoProperties flags. The first reads in-memory transactions from LoadedTransactions
 * when the report range starts inside the open period, and reloads from the database any order
 * whose total disagrees with its expected sum. The second queries the database with an order
 * filter built as a subquery from the report criteria. The third queries over the order ids in
 * parts. The properties set decides which columns every path reads, so addPropertiesToLoad must be
 * called before loading; getTransactionsInfo throws until a load has run, and the instance is
 * marked not thread safe.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.dao.LoadedTransactions;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.functions.ObjectPropertyFunction;
import resto.back.sales.ItemSaleEvent;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.PropertyValues;
import resto.db.hibernate.RestrictionUtils;
import resto.db.hibernate.TypedProjection;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

@NotThreadSafe
class OrderPaymentTransactionLoader {
  private static final RestoLogger LOG = RestoLogger.getLogger();

  /**
   * Key function used with Multimaps.index to group loaded rows under the order id each row
   * carries.
   */
  private static final Function<TransactionInfo, Guid> ORDER_ID_FUNCTION = transactionInfo ->
      transactionInfo != null ? transactionInfo.get(OrderPaymentTransaction.ORDER_ID) : null;

  /**
   * Columns read for every transaction, starting with the order id and transaction type that
   * grouping and cleanupPrepayAndTips use. The projection writes columns and reads them back by
   * iterating this same HashSet, which keeps a fixed order while unchanged, so the set must not be
   * modified between building a query and transforming its rows.
   */
  private final Set<Property<?>> properties = Sets.<Property<?>> newHashSet(
      OrderPaymentTransaction.ORDER_ID, AccountingTransaction.TYPE);

  @NotNull
  private EntityManager em = RestoServiceLocator.get(EntityManager.class);

  @NotNull
  private RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);

  /**
   * Null until the first loadTransactionsInfo call, which replaces it with a new multimap each
   * time; keys are order ids and values hold one entry per remaining transaction.
   */
  @Nullable
  private Multimap<Guid, TransactionInfo> transactionsInfo;

  /**
   * Properties added here take effect on the next load; duplicates are absorbed by the set.
   */
  public void addPropertiesToLoad(Collection<Property<?>> addProperties) {
    properties.addAll(addProperties);
  }

  public void addPropertiesToLoad(Property<?>... addProperties) {
    addPropertiesToLoad(Arrays.asList(addProperties));
  }

  @NotNull
  public Multimap<Guid, TransactionInfo> getTransactionsInfo() {
    // Throws NullPointerException with this message when called before loadTransactionsInfo.
    return Objects
        .requireNonNull(transactionsInfo, "Order payment transactions are not yet loaded");
  }

  public boolean isTransactionsLoaded() {
    return transactionsInfo != null;
  }

  /**
   * orderIds maps each order id to the expected total of its payment transactions. Only the
   * in-memory path compares those totals; the batch path uses just the keys, and the subquery path
   * uses only their count, for logging.
   */
  public void loadTransactionsInfo(Map<Guid, BigDecimal> orderIds, ReportBuilder reportBuilder) {

    // Turns each result row into a TransactionInfo by pairing columns with properties in set
    // order. Example: with properties {ORDER_ID, TYPE}, a row [id, PREPAY] becomes {ORDER_ID=id,
    // TYPE=PREPAY}. A row shorter than the set throws IllegalStateException, and extra trailing
    // columns are ignored.
    TypedProjection<TransactionInfo> projection = new TypedProjection<TransactionInfo>() {
      @Override
      public void appendTo(ProjectionList list) {
        for (Property<?> property : properties) {
          list.add(property.value());
        }
      }

      @Override
      public TransactionInfo transformResult(List<Object> resultColumns) {
        TransactionInfo transactionInfo = new TransactionInfo();
        Iterator<Object> resultIterator = resultColumns.iterator();
        for (Property<?> property : properties) {
          if (resultIterator.hasNext()) {
            // The cast is needed to put an untyped column value under its property; the value came
            // from that property's own column.
            transactionInfo.put((Property<Object>)property, resultIterator.next());
          } else {
            throw Exceptions.illegalState("Unexpected columns count");
          }
        }
        return transactionInfo;
      }
    };
 
    // Discards the results of any earlier call; whichever path runs below fills this new map.
    transactionsInfo = ArrayListMultimap.create();

    LOG.debug.format("Payment transactions: need to load for %d orders", orderIds.size());
    // The memory path needs both the flag and a report range that starts no earlier than the open
    // period, as checked in isCanLoadFromMemory.
    if (restoProperties.isEnableOlapPaytypesOptimizationMemory() && isCanLoadFromMemory(reportBuilder)) {
      
      // Cleanup runs before the consistency check, so the expected sums are compared with the
      // totals left after tips and matched prepayment transactions are removed.
      loadFromMemory(transactionsInfo, orderIds.keySet());
      // prepays
      cleanupPrepayAndTips(transactionsInfo);
      
      //if periods equal (from>=begin of all orders)
      //just remove all inconsistent orders and load changes from DB,
      Collection<Guid> inconsistentOrderIds = removeAllInconsistentOrderIds(transactionsInfo, orderIds);
      if (inconsistentOrderIds.isEmpty()) {
        // Если всё хорошо, то из БД загружать транзакции не нужно.
        LOG.debug.format("Payment transactions: no need to load prepays before open period: %d of %d orders",
                transactionsInfo.keySet().size(), orderIds.size());
      } else {
        // Загружаем из БД информацию о недостающих заказах.
        LOG.debug.format("Payment transactions: loading before open period for %d of %d orders (%d in memory)",
                inconsistentOrderIds.size(), orderIds.size(), transactionsInfo.keySet().size());
        // Reloaded rows go into a separate map so that cleanup runs once per order. Prepayments
        // stay in the map unless paired with a return, so a second pass over already cleaned
        // orders could pair them with further closing transactions. The inconsistent orders were
        // already removed from transactionsInfo, so the later putAll adds no duplicates.
        Multimap<Guid, TransactionInfo> inconsistentOrders = ArrayListMultimap.create();
        
        loadFromDbUsingBatchQueries(inconsistentOrders, projection, inconsistentOrderIds);
        cleanupPrepayAndTips(inconsistentOrders);
        // Объединяем из БД и из памяти
        transactionsInfo.putAll(inconsistentOrders);
      }
      
    } else if (restoProperties.isEnableOlapPaytypesOptimizationSubquery()) {
      
      //load using a subquery built from the report criteria instead of passing order ids
      loadFromDbUsingSubQuery(transactionsInfo, orderIds.size(), projection, reportBuilder);
      cleanupPrepayAndTips(transactionsInfo);
    } else {
      
      //trivial load mode
      loadFromDbUsingBatchQueries(transactionsInfo, projection, orderIds.keySet());
      cleanupPrepayAndTips(transactionsInfo);
    }
    
    LOG.debug.format("Payment transactions: total loaded: %d for %d of %d orders",
            transactionsInfo.size(), transactionsInfo.keySet().size(), orderIds.size());
  }

  /**
   * The memory path is allowed when the open period starts at or before the earliest report date,
   * so that the report range begins inside the open period.
   */
  private boolean isCanLoadFromMemory(ReportBuilder reportBuilder) {
    Date dateFrom = reportBuilder.resolveMinDateFrom();
    Date periodStart = em.getPeriodStartDate();
    
    return DateUtils.DATE_NULL_FIRST_ORDERING.compare(periodStart, dateFrom) <= 0;
  }

  /**
   * Inside an em.runTransacted block, builds one ObjectPropertyFunction per property by name and
   * applies it to each transaction that LoadedTransactions returns for these orders. Each result
   * is filed under that transaction's own order id.
   */
  private void loadFromMemory(@NotNull Multimap<Guid, TransactionInfo> transactionsInfoMap,
                              @NotNull Collection<Guid> orderIds) {
    LOG.debug.format("Payment transactions: using in-memory state inside open period (for %d orders)", orderIds.size());
    em.runTransacted(() -> {
      Map<Property<?>, ObjectPropertyFunction> propertyFunctions = new LinkedHashMap<>();
      for (Property<?> property : properties) {
        propertyFunctions.put(property, new ObjectPropertyFunction(property.getName()));
      }

      RestoServiceLocator.get(LoadedTransactions.class)
              .getByOrderIds(orderIds).forEach(tr -> {
        TransactionInfo info = new TransactionInfo();
        propertyFunctions.forEach((p, f) -> info.put((Property<Object>)p, f.apply(tr)));
        transactionsInfoMap.put(tr.getOrderId(), info);
      });
    });
  }

  /**
   * Returns the ids of orders whose summed getSum over the cleaned transactions differs from the
   * expected value, and removes their entries from the map. Example: an order expecting 100 with
   * transactions 60 and 40 stays, while one with only 60 is removed and reloaded. An order absent
   * from memory gets an empty collection from Guava's get and sums to zero, so it is reloaded
   * unless zero was expected.
   */
  @NotNull
  private static Collection<Guid> removeAllInconsistentOrderIds(@NotNull Multimap<Guid, TransactionInfo> transactionsInfoMap,
                                                                @NotNull Map<Guid, BigDecimal> orderIds) {
    Collection<Guid> inconsistentOrderIds = new HashSet<>();
    for (Map.Entry<Guid, BigDecimal> orderEntry : orderIds.entrySet()) {
      Guid orderId = orderEntry.getKey();
      BigDecimal expectedSum = orderEntry.getValue();
      Collection<TransactionInfo> transactions = transactionsInfoMap.get(orderId);
      if (transactions == null) {
        inconsistentOrderIds.add(orderId);
      } else {
        BigDecimal transactionsSum = transactions.stream()
                .map(TransactionInfo::getSum)
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);
        if (!DecimalUtils.areEqual(transactionsSum, expectedSum)) {
          inconsistentOrderIds.add(orderId);
          transactionsInfoMap.removeAll(orderId);
        }
      }
    }
    return inconsistentOrderIds;
  }

  /**
   * The order filter is a subquery built from the report's own criteria and projected to
   * ItemSaleEvent order ids, so no order ids are bound as query parameters.
   * OPTION_RECOMPILE_CRITERION is added to that inner criteria.
   */
  private static void loadFromDbUsingSubQuery(@NotNull Multimap<Guid, TransactionInfo> transactionsInfoMap,
                                              int orderIdsSize,
                                              TypedProjection<TransactionInfo> projection,
                                              ReportBuilder reportBuilder) {
    LOG.debug.format("Payment transactions: loading from DB using subquery (for %d orders)", orderIdsSize);
    DetachedCriteria innerCriteria = reportBuilder.buildDetachedCriteria();
    innerCriteria.add(RestrictionUtils.OPTION_RECOMPILE_CRITERION);
    innerCriteria.setProjection(Projections.property(ItemSaleEvent.ORDER_ID.getName()));
    Criterion criterion = OrderPaymentTransaction.ORDER_ID.isIn(innerCriteria);
    List<TransactionInfo> transactionInfos = HibernateUtil.fetchAll(OrderPaymentTransaction.class, criterion, projection);
    transactionsInfoMap.putAll(Multimaps.index(transactionInfos, ORDER_ID_FUNCTION));
  }

  private void loadFromDbUsingBatchQueries(@NotNull Multimap<Guid, TransactionInfo> transactionsInfoMap,
                                           TypedProjection<TransactionInfo> projection,
                                           Collection<Guid> orderIds) {
    int splittingValuesCount = restoProperties.getSqlServerMaxQueryParamsCount() - 10;
    LOG.debug.format("Payment transactions: loading from DB, batch size %d(%d) (for %d orders)",
            splittingValuesCount, restoProperties.getSqlServerMaxQueryParamsCount(), orderIds.size());
    // Each lambda call queries transactions for one part of orderIds; split1 returns the rows of
    // all parts as one list, which is then grouped by order id.
    List<TransactionInfo> transactionInfos = PropertyUtil.split1(orderIds, orderIdsPart -> {
      Criterion criterion = OrderPaymentTransaction.ORDER_ID.isIn(orderIdsPart);
      return HibernateUtil.fetchAll(OrderPaymentTransaction.class, criterion, projection);
    });
    transactionsInfoMap.putAll(Multimaps.index(transactionInfos, ORDER_ID_FUNCTION));
  }

  /**
   * Убирает из транзакций заказов все чаевые, а также закрытия предоплат и пары предоплата/возврат,
   * сопоставленные по методу оплаты и сумме.
   */
  private static void cleanupPrepayAndTips(@NotNull Multimap<Guid, TransactionInfo> transactionsInfo) {
    // These buckets hold one order's transactions by type and are cleared at the end of each
    // order, so matching never crosses orders. Removals are collected in toRemove and applied
    // after the loop, since the multimap must not change while its asMap view is being iterated.
    Collection<TransactionInfo> prepayClosingTransactions = Lists.newArrayList();
    Collection<TransactionInfo> prepayClosingReturnTransactions = Lists.newArrayList();
    Collection<TransactionInfo> prepayTransactions = Lists.newArrayList();
    Collection<TransactionInfo> prepayReturnTransactions = Lists.newArrayList();
    Collection<TransactionInfo> tipsTransactions = Lists.newArrayList();
    Collection<Pair<Guid, TransactionInfo>> toRemove = Lists.newLinkedList();

    for (Map.Entry<Guid, Collection<TransactionInfo>> orderEntry : transactionsInfo.asMap().entrySet()) {
      Collection<TransactionInfo> orderTransactions = orderEntry.getValue();
      for (TransactionInfo transactionInfo : orderTransactions) {
        // Every row must carry a transaction type, because switching on a null enum throws
        // NullPointerException. Transactions of any other type are kept.
        switch (transactionInfo.getTransactionType()) {
          case PREPAY:
            prepayTransactions.add(transactionInfo);
            break;
          case PREPAY_CLOSED:
            prepayClosingTransactions.add(transactionInfo);
            break;
          case PREPAY_RETURN:
            prepayReturnTransactions.add(transactionInfo);
            break;
          case PREPAY_CLOSED_RETURN:
            prepayClosingReturnTransactions.add(transactionInfo);
            break;
          case TIPS:
            tipsTransactions.add(transactionInfo);
            break;
          default:
            break;
        }
      }

      // сопоставляем предоплаты с анулированиями по методу и сумме (без привязки к точному времени!)
      for(TransactionInfo prepay : prepayTransactions) {
        
            // Each prepayment removes at most one closing with the same payment type and an equal
            // sum, and at most one closing return whose negated sum equals it; the prepayment
            // itself stays. Example: a 500 cash prepay with two 500 cash closings removes only the
            // first closing.
            Iterator<TransactionInfo> iter = prepayClosingTransactions.iterator();
            while(iter.hasNext()) {
              TransactionInfo closing = iter.next();
              if (Objects.equals(closing.getPaymentType(), prepay.getPaymentType())
                      && DecimalUtils.areEqual(closing.getSum(), prepay.getSum())) {
                iter.remove();
                toRemove.add(new Pair<>(orderEntry.getKey(), closing));
                break;
              }
            }
            iter = prepayClosingReturnTransactions.iterator();
            while (iter.hasNext()) {
              TransactionInfo closingReturn = iter.next();
              if (Objects.equals(closingReturn.getPaymentType(), prepay.getPaymentType())
                      && DecimalUtils.areEqual(closingReturn.getSum().negate(), prepay.getSum())) {
                iter.remove();
                toRemove.add(new Pair<>(orderEntry.getKey(), closingReturn));
                break;
              }
            }


      }

      // сопоставляем предоплаты с возвратами по методу и сумме (без привязки к точному времени!)
      // сами транзакции удаляем, возврат также удаляем как транзакцию
      for (Iterator<TransactionInfo> returnTransIter = prepayReturnTransactions.iterator(); 
           returnTransIter.hasNext(); ) {
        // Each return is paired with the first prepayment of the same payment type whose sum
        // cancels it, for example prepay 300 and return -300. Both are removed, and the prepayment
        // leaves the list so it cannot pair with another return.
        TransactionInfo prepayReturnTrans = returnTransIter.next();
        for (TransactionInfo prepayTrans : prepayTransactions) {
          BigDecimal prepaySum = prepayTrans.getSum();
          BigDecimal returnSum = prepayReturnTrans.getSum();
          if (Objects.equals(prepayTrans.getPaymentType(), prepayReturnTrans.getPaymentType()) &&
              BigDecimal.ZERO.compareTo(prepaySum.add(returnSum)) == 0) {
            toRemove.add(new Pair<>(orderEntry.getKey(), prepayTrans));
            toRemove.add(new Pair<>(orderEntry.getKey(), prepayReturnTrans));
            prepayTransactions.remove(prepayTrans);
            returnTransIter.remove();
            
            // This break must follow the removal from prepayTransactions, because continuing the
            // for-each over that modified list would throw ConcurrentModificationException.
            break;
          }
        }
      }
      
      //tips
      //just remove all
      for (TransactionInfo tipsTransaction : tipsTransactions) {
        // Tips are removed unconditionally, whatever their type or sum.
        toRemove.add(new Pair<>(orderEntry.getKey(), tipsTransaction));
      }
      
      
      prepayClosingTransactions.clear();
      prepayClosingReturnTransactions.clear();
      prepayTransactions.clear();
      prepayReturnTransactions.clear();
      tipsTransactions.clear();
    }
    // Multimap.remove(key, value) drops one matching entry for each collected pair.
    for (Pair<Guid, TransactionInfo> pair : toRemove) {
      transactionsInfo.remove(pair.getFirst(), pair.getSecond());
    }
  }
}
