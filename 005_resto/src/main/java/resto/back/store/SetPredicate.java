/*
 * Tests membership in a set, with an inverse flag that flips the answer. newInstance copies the
 * given set, so later changes to the caller's set do not reach the predicate, and getSet exposes
 * only a read-only view. Equality and hash code use both the set and the flag.
 */
package resto.back.store;

import com.google.common.base.Predicate;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;

/**
 * Predicate given by a set: it holds for the members of the set, or, when inverse, for everything
 * that is not in the set.
 */
@DataClassEntityField
public class SetPredicate<T> implements Predicate<T> {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<T> set = new HashSet<>();

    @DefaultBool(false)
    private boolean inverse;

    @ConstructorWithoutArgs
    protected SetPredicate() {
    }

    /**
     * Keeps the given set as is, without copying it; newInstance is the copying route.
     */
    protected SetPredicate(@org.jetbrains.annotations.NotNull Set<T> set, boolean inverse) {
        this.set = set;
        this.inverse = inverse;
    }

    @org.jetbrains.annotations.NotNull
    public static <T> SetPredicate<T> newInstance(@org.jetbrains.annotations.NotNull Set<? extends T> set, boolean inverse) {
        return new SetPredicate<>(new HashSet<T>(set), inverse);
    }

    @Override
    public boolean apply(T input) {
        // The != flips the result when inverse: a member gives true != false, which is true,
        // normally, and true != true, which is false, when inverse.
        return set.contains(input) != inverse;
    }

    @org.jetbrains.annotations.NotNull
    public Set<T> getSet() {
        return Collections.unmodifiableSet(set);
    }

    public boolean isInverse() {
        return inverse;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SetPredicate<?> that = (SetPredicate<?>) o;
        return inverse == that.inverse && set.equals(that.set);
    }

    @Override
    public int hashCode() {
        return 31 * set.hashCode() + (inverse ? 1 : 0);
    }

    @Override
    public String toString() {
        return (inverse ? "not in " : "in ") + set;
    }
}
