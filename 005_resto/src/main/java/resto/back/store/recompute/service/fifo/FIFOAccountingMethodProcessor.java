package resto.back.store.recompute.service.fifo;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.TransactionWrapper;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.reports.StoreProductPair;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.recompute.ProductValue;
import resto.core.RestoServiceLocator;
import resto.index.IntervalCriteria;
import resto.utils.Pair;

/**
 * Себестоимость по FIFO: списание товара со склада расходует партии его прихода на этот склад в
 * порядке их поступления, начиная с самой ранней неизрасходованной.
 */
public class FIFOAccountingMethodProcessor {

    /**
     * Партии прихода, из которых сформированы списания: для каждого списания (стороны транзакции,
     * уводящей товар со склада) — приходы, которые оно израсходовало по FIFO, с израсходованными
     * количеством, суммой и НДС (доля значения прихода). Часть списания, которой не хватило
     * приходов, ни с чем не связана. Нужна открытая сессия Hibernate.
     */
    @NotNull
    public ListMultimap<TransactionWrapper, Pair<TransactionWrapper, ProductValue>> getWriteoffToIncomesMap(
            @NotNull Collection<TransactionWrapper> writeoffs) {
        ListMultimap<TransactionWrapper, Pair<TransactionWrapper, ProductValue>> result = ArrayListMultimap.create();

        Map<StoreProductPair, Set<TransactionWrapper>> writeoffsByStoreProduct = new LinkedHashMap<>();
        for (TransactionWrapper writeoff : writeoffs) {
            // Only store writeoffs with a product get entries. For these, the account is taken to
            // be a Store.
            if (writeoff.isStoreWriteoff() && writeoff.getProduct() != null) {
                // Batches are kept per store and product, so writeoffs are grouped the same way.
                writeoffsByStoreProduct.computeIfAbsent(new StoreProductPair((Store) writeoff.getAccount(), writeoff.getProduct()),
                        key -> new HashSet<>()).add(writeoff);
            }
        }

        for (Map.Entry<StoreProductPair, Set<TransactionWrapper>> entry : writeoffsByStoreProduct.entrySet()) {
            Set<TransactionWrapper> wanted = entry.getValue();
            // Movements are read only up to the latest wanted writeoff.
            Date lastDate = Collections.max(Lists.transform(Lists.newArrayList(wanted), TransactionWrapper::getDate));
            Deque<Batch> batches = new ArrayDeque<>();
            int left = wanted.size();
            for (TransactionWrapper movement : getMovements(entry.getKey(), lastDate)) {
                BigDecimal amount = movement.getAmount();
                // A positive amount opens a batch. Every other movement consumes batches, even one
                // that is not wanted, so that earlier writeoffs use up the earlier batches first.
                if (amount.signum() > 0) {
                    batches.addLast(new Batch(movement, amount));
                    continue;
                }
                boolean isWanted = wanted.contains(movement);
                consume(batches, amount.negate(), (income, consumed) -> {
                    if (isWanted) {
                        result.put(movement, Pair.create(income, part(income, consumed)));
                    }
                });
                // Stops once every wanted writeoff has been met. If one is never met, the whole
                // history up to lastDate is read.
                if (isWanted && --left == 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Себестоимость списания количества товара со склада на дату по FIFO: стоимость партий прихода,
     * оставшихся от списаний до этой даты, начиная с самой ранней. Количество, которому не хватило
     * приходов, ничего не стоит. Нужна открытая сессия Hibernate.
     */
    @NotNull
    public BigDecimal getWriteoffCost(@NotNull Store store, @NotNull Product product, @NotNull Date date,
                                      @NotNull BigDecimal amount) {
        Deque<Batch> batches = new ArrayDeque<>();
        // Writeoffs on the date itself also consume batches before the asked amount.
        for (TransactionWrapper movement : getMovements(new StoreProductPair(store, product), date)) {
            if (movement.getAmount().signum() > 0) {
                batches.addLast(new Batch(movement, movement.getAmount()));
            } else {
                // Earlier writeoffs only use up batches; what they consumed is discarded.
                consume(batches, movement.getAmount().negate(), (income, consumed) -> { });
            }
        }
        // A one-element array, so the lambda can add to it.
        BigDecimal[] cost = {BigDecimal.ZERO};
        consume(batches, amount, (income, consumed) -> cost[0] = cost[0].add(part(income, consumed).getSum()));
        return cost[0];
    }

    /** Движения товара на складе до даты включительно; в один момент приходы идут раньше списаний. */
    private List<TransactionWrapper> getMovements(@NotNull StoreProductPair storeProduct, @NotNull Date lastDate) {
        List<TransactionWrapper> movements = Lists.newArrayList(getTransactionsDao().selectRange(
                IntervalCriteria.lessOrEqualsThan(lastDate),
                Collections.singleton(storeProduct.getStore()),
                Collections.singleton(storeProduct.getProduct()),
                TransactionsDao.SortOrder.ASCENDING));
        // List.sort is stable, so the DAO order is kept within one date and sign. false sorts
        // before true, so incomes come first; zero amounts count as writeoffs.
        movements.sort(Comparator.comparing(TransactionWrapper::getDate)
                .thenComparing(movement -> movement.getAmount().signum() <= 0));
        return movements;
    }

    /** Расходует количество из партий по порядку, сообщая о каждом израсходованном приходе и количестве. */
    private static void consume(@NotNull Deque<Batch> batches, @NotNull BigDecimal amount,
                                @NotNull BiConsumer<TransactionWrapper, BigDecimal> consumer) {
        BigDecimal toConsume = amount;
        // When batches run out, the rest of the amount is not reported to the consumer.
        while (toConsume.signum() > 0 && !batches.isEmpty()) {
            Batch batch = batches.peekFirst();
            // Example: 5 left in the first batch and 8 to consume. The 5 is taken and the batch
            // dropped, then 3 comes from the next batch.
            BigDecimal consumed = batch.remaining.min(toConsume);
            batch.remaining = batch.remaining.subtract(consumed);
            toConsume = toConsume.subtract(consumed);
            consumer.accept(batch.income, consumed);
            if (batch.remaining.signum() == 0) {
                batches.removeFirst();
            }
        }
    }

    /** Значение прихода, приходящееся на израсходованное количество: сначала умножение, потом деление
     * (так целая партия даёт ровно своё значение, а не 1.0000000000000002 её доли). */
    @NotNull
    private static ProductValue part(@NotNull TransactionWrapper income, @NotNull BigDecimal consumed) {
        ProductValue value = income.getProductValue();
        BigDecimal amount = income.getAmount();
        // Batches hold only positive income amounts, so the divisor is never zero. Example: sum
        // 100 over amount 3 with 1 consumed gives 33.33333333333333 (16 digits), while all 3 gives
        // exactly 100.
        return new ProductValue(value.getSum().multiply(consumed).divide(amount, MathContext.DECIMAL64),
                value.getAmount().multiply(consumed).divide(amount, MathContext.DECIMAL64),
                value.getSumNds().multiply(consumed).divide(amount, MathContext.DECIMAL64));
    }

    protected TransactionsDao getTransactionsDao() {
        return RestoServiceLocator.get(TransactionsDao.class);
    }

    /** Партия прихода и её ещё не израсходованное количество. */
    private static final class Batch {
        final TransactionWrapper income;
        /**
         * Changed in place as writeoffs consume the batch.
         */
        BigDecimal remaining;

        Batch(TransactionWrapper income, BigDecimal remaining) {
            this.income = income;
            this.remaining = remaining;
        }
    }
}
