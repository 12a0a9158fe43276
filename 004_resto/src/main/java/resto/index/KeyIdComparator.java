/*
 * Orders data by a key taken with one function and breaks ties with an id taken with another, so
 * two items with equal keys but different ids do not compare as equal. createEntityComparator
 * builds the common case: an entity field in natural order, then Entity.FUNCTION_ID in natural
 * order. Equality and hashing of the comparator itself cover all four parts.
 */
package resto.index;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.util.Comparator;

import resto.db.Entity;
import resto.db.Guid;

public class KeyIdComparator<TData, TKey, TId> implements Comparator<TData> {
    private final Function<? super TData, ? extends TKey> keyFunction;
    private final Comparator<? super TKey> keyComparator;
    private final Function<? super TData, ? extends TId> idFunction;
    private final Comparator<? super TId> idComparator;

    public KeyIdComparator(Function<? super TData, ? extends TKey> keyFunction, Comparator<? super TKey> keyComparator, Function<? super TData, ? extends TId> idFunction, Comparator<? super TId> idComparator) {

        // Checked only when assertions are enabled; otherwise a null function or comparator is
        // stored and fails later with a NullPointerException inside compare.
        assert keyFunction != null;

        assert keyComparator != null;

        assert idFunction != null;

        assert idComparator != null;

        this.keyFunction = keyFunction;
        this.keyComparator = keyComparator;
        this.idFunction = idFunction;
        this.idComparator = idComparator;
    }

    public int compare(TData o1, TData o2) {
        int r = this.keyComparator.compare(this.keyFunction.apply(o1), this.keyFunction.apply(o2));
        // Example: keys 5 and 5 compare as 0, so the ids decide; keys 3 and 7 give a negative
        // result without the id function being called.
        return r != 0 ? r : this.idComparator.compare(this.idFunction.apply(o1), this.idFunction.apply(o2));
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            KeyIdComparator that = (KeyIdComparator)o;
            // Equal only when all four parts are equal, matching the fields folded into hashCode.
            return !this.idComparator.equals(that.idComparator) ? false : (!this.idFunction.equals(that.idFunction) ? false : (!this.keyComparator.equals(that.keyComparator) ? false : this.keyFunction.equals(that.keyFunction)));
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = this.keyFunction.hashCode();
        result = 31 * result + this.keyComparator.hashCode();
        result = 31 * result + this.idFunction.hashCode();
        result = 31 * result + this.idComparator.hashCode();
        return result;
    }

    public static <TEntity extends Entity, TField extends Comparable<TField>> KeyIdComparator<TEntity, TField, Guid> createEntityComparator(Function<TEntity, TField> fieldFunction) {
        return new KeyIdComparator(fieldFunction, Ordering.natural(), Entity.FUNCTION_ID, Ordering.natural());
    }
}
