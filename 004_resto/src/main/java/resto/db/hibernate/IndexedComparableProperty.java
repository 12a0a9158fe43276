/*
 * Gives an indexed column comparison, range, equality and IN criteria, each built as a
 * LiteralSimpleExpression or LiteralInExpression on the property name.
 */
package resto.db.hibernate;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Проиндексированное поле (может быть использовано в выражениях больше/меньше/в диапазоне).
 *
 */
public class IndexedComparableProperty<T extends Comparable<? super T>> extends ComparableProperty<T> {
	public IndexedComparableProperty(@NonNls String name) {
		super(name);
	}

	@Override
	public Criterion greaterOrEquals(@Nullable T value) {
		// Null values are accepted and handed to LiteralSimpleExpression as they are.
		return new LiteralSimpleExpression(name, value, ">=");
	}

	@Override
	public Criterion greaterThan(@Nullable T value) {
		return new LiteralSimpleExpression(name, value, ">");
	}

	@Override
	public Criterion lessOrEquals(@Nullable T value) {
		return new LiteralSimpleExpression(name, value, "<=");
	}

	@Override
	public Criterion lessThan(@Nullable T value) {
		return new LiteralSimpleExpression(name, value, "<");
	}

	@Override
	public Criterion between(@Nullable T lower, boolean includeLow, @Nullable T higher, boolean includeHigh) {
		// Both bounds go through the single-sided methods joined by AND; for example, between(5,
		// true, 10, false) yields name >= 5 and name < 10. Null bounds are passed through
		// unchanged.
		return Restrictions.and(
				includeLow ? greaterOrEquals(lower) : greaterThan(lower),
				includeHigh ? lessOrEquals(higher) : lessThan(higher)
		);
	}

	@Override
	protected Criterion isStrictEqualTo(@NotNull T value) {
		return new LiteralSimpleExpression(name, value, "=");
	}

	@Override
	protected Criterion isStrictIn(Collection values) {
		// The collection is turned into an array because LiteralInExpression is given an Object[].
		return new LiteralInExpression(name, values.toArray());
	}
}
