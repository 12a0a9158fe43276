/*
 * Immutable key of four nullable parts (product, day, store, concept) whose equality and hash
 * compare every part with Objects.equals, so it can group item sale data in hash maps and sets.
 */
package resto.back.reports.sales.modscollapse;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.Store;
import resto.config.Conception;

/**
 * Key of item sale data: the product, the day, the store and the concept.
 */
public final class ISEModifKey {

    @Nullable
    private final Product product;
    /**
     * Milliseconds since the epoch, so two keys match only at exactly the same instant: a date
     * with a time of day differs from midnight of the same day.
     */
    @Nullable
    private final Long date;
    @Nullable
    private final Store store;
    @Nullable
    private final Conception conception;

    public ISEModifKey(@Nullable Product product, @Nullable Date date, @Nullable Store store, @Nullable Conception conception) {
        this.product = product;
        // By time, so that a Timestamp read from the database matches a plain date.
        this.date = date == null ? null : date.getTime();
        this.store = store;
        this.conception = conception;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, and the class is final, so no subclass can make equality
        // asymmetric.
        if (!(o instanceof ISEModifKey)) {
            return false;
        }
        ISEModifKey other = (ISEModifKey) o;
        return Objects.equals(product, other.product) && Objects.equals(date, other.date)
                && Objects.equals(store, other.store) && Objects.equals(conception, other.conception);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, the date as its Long, so equal keys
        // always hash alike.
        return Objects.hash(product, date, store, conception);
    }

    @Override
    public String toString() {
        return "ISEModifKey{" + product + ", " + date + ", " + store + ", " + conception + '}';
    }
}
