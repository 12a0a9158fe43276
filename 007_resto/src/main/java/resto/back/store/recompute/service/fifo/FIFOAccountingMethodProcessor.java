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

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.TransactionWrapper;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.reports.StoreProductPair;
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
            if (writeoff.isStoreWriteoff() && writeoff.getProduct() != null) {
                writeoffsByStoreProduct.computeIfAbsent(new StoreProductPair((Store) writeoff.getAccount(), writeoff.getProduct()),
                        key -> new HashSet<>()).add(writeoff);
            }
        }

        for (Map.Entry<StoreProductPair, Set<TransactionWrapper>> entry : writeoffsByStoreProduct.entrySet()) {
            Set<TransactionWrapper> wanted = entry.getValue();
            Date lastDate = Collections.max(Lists.transform(Lists.newArrayList(wanted), TransactionWrapper::getDate));
            List<TransactionWrapper> movements = Lists.newArrayList(getTransactionsDao().selectRange(
                    IntervalCriteria.lessOrEqualsThan(lastDate),
                    Collections.singleton(entry.getKey().getStore()),
                    Collections.singleton(entry.getKey().getProduct()),
                    TransactionsDao.SortOrder.ASCENDING));
            // at one moment the incomes come before the write-offs
            movements.sort(Comparator.comparing(TransactionWrapper::getDate)
                    .thenComparing(movement -> movement.getAmount().signum() <= 0));

            Deque<Batch> batches = new ArrayDeque<>();
            int left = wanted.size();
            for (TransactionWrapper movement : movements) {
                BigDecimal amount = movement.getAmount();
                if (amount.signum() > 0) {
                    batches.addLast(new Batch(movement, amount));
                    continue;
                }
                boolean isWanted = wanted.contains(movement);
                BigDecimal toConsume = amount.negate();
                while (toConsume.signum() > 0 && !batches.isEmpty()) {
                    Batch batch = batches.peekFirst();
                    BigDecimal consumed = batch.remaining.min(toConsume);
                    batch.remaining = batch.remaining.subtract(consumed);
                    toConsume = toConsume.subtract(consumed);
                    if (isWanted) {
                        BigDecimal share = consumed.divide(batch.income.getAmount(), MathContext.DECIMAL64);
                        result.put(movement, Pair.create(batch.income,
                                ProductValue.VECTOR_SPACE.multiply(batch.income.getProductValue(), share)));
                    }
                    if (batch.remaining.signum() == 0) {
                        batches.removeFirst();
                    }
                }
                if (isWanted && --left == 0) {
                    break;
                }
            }
        }
        return result;
    }

    protected TransactionsDao getTransactionsDao() {
        return RestoServiceLocator.get(TransactionsDao.class);
    }

    /** Партия прихода и её ещё не израсходованное количество. */
    private static final class Batch {
        final TransactionWrapper income;
        BigDecimal remaining;

        Batch(TransactionWrapper income, BigDecimal remaining) {
            this.income = income;
            this.remaining = remaining;
        }
    }
}
