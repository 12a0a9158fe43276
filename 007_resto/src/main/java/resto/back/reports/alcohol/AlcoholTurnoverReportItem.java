/*
 * One row of the alcohol turnover report, identified by product, producer and store. It carries an
 * opening balance that starts at zero and grows through addInitialBalance, plus a growing list of
 * transaction details. The nested Key is a value object over the same three fields and serves as
 * the map key when rows are grouped. Two rows with the same product, producer and store give equal
 * keys.
 */
package resto.back.reports.alcohol;

import com.google.common.collect.Lists;

import java.util.Collection;

import org.hibernate.validator.NotNull;

import resto.back.store.Product;
import resto.back.store.Store;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.User;
import resto.utils.math.Decimal;

/**
 * Элемент алкогольного оборотного отчета.
 *
 * @see AlcoholTurnoverReport
 */
@DataClass
public class AlcoholTurnoverReportItem {
    private final Product product;
    private final User producer;
    private final Store store;

    /**
     * Остаток на начало заданного периода.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Decimal initialBalance = Decimal.ZERO;

    /**
     * Дополнительные данные, соответствующие позиции оборотной ведомости.
     */
    @DefaultNull
    private @org.jetbrains.annotations.NotNull Collection<AlcoholTransactionInfoItem> transactionInfoItems = Lists.newArrayList();

    /**
     * All three identity fields stay null. The balance is still zero and the detail list is empty.
     */
    protected AlcoholTurnoverReportItem() {
        this(null, null, null);
    }

    public AlcoholTurnoverReportItem(Product product, User producer, Store store) {
        this.product = product;
        this.producer = producer;
        this.store = store;
    }

    public Product getProduct() {
        return product;
    }

    public User getProducer() {
        return producer;
    }

    public Store getStore() {
        return store;
    }

    public @org.jetbrains.annotations.NotNull Decimal getInitialBalance() {
        return initialBalance;
    }

    /**
     * The amount is summed, not replaced, so adding 2 and then 3 gives 5.
     */
    public void addInitialBalance(@org.jetbrains.annotations.NotNull Decimal initialBalance) {
        this.initialBalance = this.initialBalance.add(initialBalance);
    }

    public @org.jetbrains.annotations.NotNull Collection<AlcoholTransactionInfoItem> getTransactionInfoItems() {
        return transactionInfoItems;
    }

    /**
     * The collection is stored as given, so later calls to addTransactionInfoItem append to it,
     * and it must be mutable.
     */
    public void setTransactionInfoItems(@org.jetbrains.annotations.NotNull Collection<AlcoholTransactionInfoItem> transactionInfoItems) {
        this.transactionInfoItems = transactionInfoItems;
    }

    public void addTransactionInfoItem(@org.jetbrains.annotations.NotNull AlcoholTransactionInfoItem infoItem) {
        this.transactionInfoItems.add(infoItem);
    }

    /**
     * A new Key is built on each call. It is equal to any Key with the same three values, so it
     * can be used to look up this row in a map.
     */
    public Key getKey() {
        return new Key(this.product, this.producer, this.store);
    }

    public static class Key {
        private final Product product;
        private final User producer;
        private final Store store;

        /**
         * This constructor is package-private, so keys are created only by code in this package.
         */
        Key(Product product, User producer, Store store) {
            this.product = product;
            this.producer = producer;
            this.store = store;
        }

        public Product getProduct() {
            return product;
        }

        public User getProducer() {
            return producer;
        }

        public Store getStore() {
            return store;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Because the classes are compared exactly, an instance of a subclass never equals a
            // Key.
            if (o == null || getClass() != o.getClass()) return false;

            Key key = (Key) o;

            // Any of the three fields may be null. Two nulls count as equal, and a null never
            // equals a non-null value.
            if (product != null ? !product.equals(key.product) : key.product != null) return false;
            if (producer != null ? !producer.equals(key.producer) : key.producer != null) return false;
            if (store != null ? !store.equals(key.store) : key.store != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // A null field adds 0, and the 31 multiplier mixes the three hashes. The hash uses the
            // same fields as equals, so equal keys hash the same.
            int result = product != null ? product.hashCode() : 0;
            result = 31 * result + (producer != null ? producer.hashCode() : 0);
            result = 31 * result + (store != null ? store.hashCode() : 0);
            return result;
        }
    }
}
