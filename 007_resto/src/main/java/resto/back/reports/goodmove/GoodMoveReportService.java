/*
 * Builds the product movement report for one product over a date range, either for the given
 * stores or for all stores. Transactions are selected in ascending order, and opening quantity and
 * money balances are taken at the start of the range. Each transaction then becomes a row carrying
 * running balances. When cost detalization is requested, a multimap from each transaction to the
 * transactions it was formed from is built first. An income points to its write-off counterparts,
 * and a FIFO write-off points to the incomes given by FIFOAccountingMethodProcessor. The map is
 * expanded wave by wave and then turned into a scaled tree of rows under each top-level row, at
 * most ten levels deep.
 */
package resto.back.reports.goodmove;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import resto.back.accounting.TransactionWrapper;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.recompute.AccountingMethod;
import resto.back.store.recompute.ProductValue;
import resto.back.store.recompute.service.fifo.FIFOAccountingMethodProcessor;
import resto.caller.Arg;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.index.IntervalCriteria;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.DateUtils;
import resto.utils.Pair;

/**
 * Сервис формирования отчета "Движение номенклатуры".
 */
@RemoteService(name = "goodMove")
public class GoodMoveReportService {

    /**
     * Caps the recursion in createDetalizationItemsRecursive at ten nested levels, whatever shape
     * the source map has.
     */
    private static final int DETALIZATION_MAX_DEPTH = 10;

    /**
     * Used only to find the incomes that the selected FIFO write-offs draw on.
     */
    private final FIFOAccountingMethodProcessor service;

    public GoodMoveReportService(FIFOAccountingMethodProcessor service) {
        this.service = service;
    }

    /**
     * Сформировать данные, необходимые для формирования отчета
     * 
     * @param product Номенклатура, по которой необходимо отчет
     * @param stores Склады, по которым необходимо сформировать
     *        отчет или {@code null} если отчет нужно сформировать
     *        по всем складам
     * @param dateFrom Требуемая дата начала отчета
     * @param dateTo Требуемая дата окончания отчета
     * @param includeCostDetalization {@code true} - требуется построить
     *        дополнительную детализацию по себестоимости списываемой номенклатуры
     * @return Данные для формирования отчета
     */
    @Op
    @UsesDB(requiresSync = false)
    public GoodMoveReportData getProductMoveReport(
            @Arg("product") Product product, 
            @Arg("stores") Collection<Store> stores, 
            @Arg("dateFrom") Date dateFrom, 
            @Arg("dateTo") Date dateTo,
            @Arg("includeCostDetalization") boolean includeCostDetalization) {
        // The remote operation just delegates, so the private builder holds all of the logic.
        return getProductMoveReportData(product, stores, dateFrom, dateTo, includeCostDetalization);
    }

    private GoodMoveReportData getProductMoveReportData(
            Product product, 
            Collection<Store> stores, 
            Date dateFrom, 
            Date dateTo,
            boolean includeCostDetalization) {

        List<ProductMoveItem> result = Lists.newArrayList();

        // The start of this criteria also serves as the date for both opening balances below. The
        // opening figures and the selected transactions therefore share one boundary.
        IntervalCriteria<Date> dateCriteria = DateUtils.getBizDaysCriteria(dateFrom, dateTo);
        // Non-null stores restrict the selection to those stores and a one-element product set.
        // With null stores, every store is selected. Ascending order matters because the running
        // balance below accumulates in list order.
        List<TransactionWrapper> transactionWrappers = Lists.newArrayList(
                stores != null ?
                        getTransactionsDao().selectRange(
                                dateCriteria, stores, Collections.singleton(product), TransactionsDao.SortOrder.ASCENDING) :
                        getTransactionsDao().selectRange(
                                dateCriteria, product, TransactionsDao.SortOrder.ASCENDING));

        ListMultimap<TransactionWrapper, Pair<TransactionWrapper, ProductValue>> detalizationMap;
        if (includeCostDetalization) {
            detalizationMap = buildCostDetalizationRecursive(transactionWrappers);
        } else {
            // An empty map makes every detalization call return an empty list, so each row still
            // gets a non-null, empty cost detalization.
            detalizationMap = ArrayListMultimap.create();
        }

        // With stores given, per-store grouped totals are summed over the chosen stores only;
        // otherwise the overall product total is used. The money balance below follows the same
        // rule.
        BigDecimal initialBalance = stores != null ?
                getTransactionsDao().getTotalGroupedAmount(dateCriteria.getFrom(), product).sumOfItems(stores)
                : getTransactionsDao().getTotalAmount(dateCriteria.getFrom(), product);

        BigDecimal initialSumBalance = stores != null ?
                getTransactionsDao().getTotalGroupedSum(dateCriteria.getFrom(), product).sumOfItems(stores) :
                getTransactionsDao().getTotalSum(dateCriteria.getFrom(), product);

        BigDecimal balance = initialBalance;
        BigDecimal sumBalance = initialSumBalance;
        // Each row's amount and sum are added as they are, so the sign decides whether a balance
        // rises or falls. For example, an opening amount of 10 followed by rows of +5 and -3 gives
        // balances of 15 and then 12.
        for (TransactionWrapper tr : transactionWrappers) {
            ProductMoveItem item = ProductMoveItem.createItem(tr);
            balance = balance.add(item.getAmount());
            sumBalance = sumBalance.add(item.getSum());
            item.setBalance(balance);
            item.setSumBalance(sumBalance);

            // Passing the transaction's own ProductValue scales the first level by that value
            // relative to the transaction's sum, NDS sum and amount.
            List<ProductMoveItem> detalizationItems = createDetalizationItemsRecursive(
                    tr, 
                    tr.getProductValue(), 
                    detalizationMap, 
                    DETALIZATION_MAX_DEPTH);

            item.setCostDetalization(detalizationItems);
            result.add(item);
        }

        return new GoodMoveReportData(result, initialBalance, initialSumBalance);
    }

    /**
     * Создает строки детализации транзакции {@code transaction}: строки транзакций,
     * из которых она сформирована, со значениями, умноженными на коэффициенты
     * {@code transactionValue / значение transaction}. Детализация строится рекурсивно.
     *  
     * @param transaction - {@link TransactionWrapper}, для которой строится детализация
     * @param transactionValue - количество и сумма, на которые масштабируется детализация
     * @param detalization - карта детализации:
     *      ключ - транзакция, значения - пары:
     *          {@link TransactionWrapper} - транзакция, из которой сформирован ключ,
     *          {@link ProductValue} - её количество и сумма
     * @param maxLevels - максимальное число уровней детализации
     */
    private static List<ProductMoveItem> createDetalizationItemsRecursive(
                TransactionWrapper transaction, 
                ProductValue transactionValue,
                ListMultimap<TransactionWrapper, Pair<TransactionWrapper, ProductValue>> detalization,
                int maxLevels) {
        
        // The top call starts at 10 and each level passes one less, so the eleventh level returns
        // nothing.
        if (maxLevels<=0)
            return Collections.emptyList();

        // находим формирования данной транзакции
        List<Pair<TransactionWrapper, ProductValue>> transactionDetalization =
                detalization.get(transaction);

        // A transaction with no recorded sources is a leaf. Its empty list still satisfies
        // costDetalization's @NotNull.
        if (transactionDetalization.isEmpty()) {
            return Collections.emptyList();
        }

        /* Находим множители */
        BigDecimal multiplierSum = safeDivide(
                transactionValue.getSum(), transaction.getSum());
        // Each multiplier is computed separately, as requested value divided by the transaction's
        // full value. For example, a requested amount of 4 on a transaction of 10 gives 0.4, and a
        // sum of 40 out of 100 also gives 0.4.
        BigDecimal multiplierSumNds = safeDivide(
                transactionValue.getSumNds(), transaction.getSumNds());
        BigDecimal multiplierAmount = safeDivide(
                transactionValue.getAmount(), transaction.getAmount());

        ProductValue multiplier = new ProductValue(multiplierSum, multiplierAmount, multiplierSumNds);

        // Sized to the number of sources, since each source yields exactly one row.
        List<ProductMoveItem> resultItems = Lists.newArrayListWithExpectedSize(transactionDetalization.size());
        for (Pair<TransactionWrapper, ProductValue> pair : transactionDetalization) {
            TransactionWrapper innerTransaction = pair.getFirst();
            // createItem fills the row from the source transaction unscaled. Only amount and sum
            // are overwritten below, and balance and sumBalance stay unset on detalization rows.
            ProductMoveItem innerItem = ProductMoveItem.createItem(innerTransaction);

            // масштабирование значений строк в соответствии с множителем
            ProductValue innerValue = pair.getSecond();
            // The scaled value sets this row's amount and sum and is also the target the next
            // level is scaled to.
            ProductValue innerValueMultiplied = innerValue.multiply(multiplier);

            innerItem.setAmount(innerValueMultiplied.getAmount());
            innerItem.setSum(innerValueMultiplied.getSum());

            List<ProductMoveItem> innerDetalization = createDetalizationItemsRecursive(
                    innerTransaction, innerValueMultiplied, detalization, maxLevels - 1);

            innerItem.setCostDetalization(innerDetalization);
            resultItems.add(innerItem);
        }

        return resultItems;
    }

    private static BigDecimal safeDivide(BigDecimal dividend, BigDecimal divisor) {
        // A zero divisor gives 1 instead of an ArithmeticException, so a component that is zero on
        // the transaction leaves its sources unscaled. DECIMAL64 keeps 16 significant digits.
        // Without a MathContext, a non-terminating quotient such as 1/3 would throw; with it, 1/3
        // becomes 0.3333333333333333.
        return divisor.signum() == 0 ? BigDecimal.ONE : dividend.divide(divisor, MathContext.DECIMAL64);
    }

    /**
     * Expands the source map in waves. The first wave is the report's transactions, and each later
     * wave holds the sources found in the previous one that are not yet keys.
     */
    private ListMultimap<TransactionWrapper, Pair<TransactionWrapper, ProductValue>> buildCostDetalizationRecursive(
                                    Collection<TransactionWrapper> transactionWrappers) {
        ListMultimap<TransactionWrapper, Pair<TransactionWrapper, ProductValue>> multimap = ArrayListMultimap.create();
        
        Set<TransactionWrapper> transactionsProcessed = Sets.newHashSet();
        Set<TransactionWrapper> transactionsToProcess = Sets.newHashSet(transactionWrappers);

        while (!transactionsToProcess.isEmpty()) {
            transactionsProcessed.addAll(transactionsToProcess);

            ListMultimap<TransactionWrapper, Pair<TransactionWrapper, ProductValue>> detalization = 
                    buildCostDetalization(transactionsToProcess);

            // Merges this wave's entries, so keys from earlier waves keep their lists and new keys
            // are added.
            multimap.putAll(detalization);

            transactionsToProcess.clear();

            // Only sources that are not already keys are queued. The loop continues while a wave
            // produces such sources.
            for (Pair<TransactionWrapper, ProductValue> pair : detalization.values()) {
                TransactionWrapper transaction = pair.getFirst();
                if (!multimap.containsKey(transaction))
                    transactionsToProcess.add(transaction);
            }
        }
        return multimap;
    }

    /**
     * Строит карту {@link TransactionWrapper}: список строк детализации
     * 
     * @param transactionsToDetalize - транзакции, для которых строится детализация.
     *      Для оприходований берутся списания из встречных частей, для списаний по FIFO
     *      детализация запрашивается у {@link FIFOAccountingMethodProcessor}.
     * @return построенная карта
     */
    private ListMultimap<TransactionWrapper, Pair<TransactionWrapper, ProductValue>> buildCostDetalization(
                                    Set<TransactionWrapper> transactionsToDetalize) {
        // Incomes map straight to their counterparts. FIFO write-offs are collected here and
        // resolved in one batch by the service below.
        ListMultimap<TransactionWrapper, Pair<TransactionWrapper, ProductValue>> multimap = ArrayListMultimap.create();
        
        // списания со складов с FIFO себестоимостью
        Set<TransactionWrapper> processUsingFifo = Sets.newHashSet();
        for (TransactionWrapper transactionWrapper : transactionsToDetalize) {
            // The write-off's account is cast to Store; only FIFO stores are queued, so write-offs
            // from other stores get no entries.
            if (transactionWrapper.isStoreWriteoff() && transactionWrapper.getProduct() != null) {
                // списание - выносим для обработки по fifo
                if (((Store) transactionWrapper.getAccount()).getAccountingMethod() == AccountingMethod.FIFO) {
                    processUsingFifo.add(transactionWrapper);
                }
            } else if (transactionWrapper.isStoreIncome()) {
                // оприходование - берем списания
                for (TransactionWrapper counterPart : transactionWrapper.getCounterParts()) {
                    // Only counterparts that are product write-offs count. Each is stored with its
                    // own ProductValue, unscaled.
                    if (counterPart.isStoreWriteoff() && counterPart.getProduct() != null)
                        multimap.put(transactionWrapper, Pair.create(counterPart, counterPart.getProductValue()));
                }
            }
        }

        // fifo себестоимость - подтягиваем из сервиса
        ListMultimap<TransactionWrapper, Pair<TransactionWrapper, ProductValue>> incomesMap = 
                service.getWriteoffToIncomesMap(processUsingFifo);
        // Adds the service's write-off-to-incomes pairs to the income entries built above.
        multimap.putAll(incomesMap);
        
        return multimap;
    }

    /**
     * The DAO is looked up through the service locator on every call. Because the method is
     * protected, a subclass can supply another DAO.
     */
    protected TransactionsDao getTransactionsDao() {
        return RestoServiceLocator.get(TransactionsDao.class);
    }
}
