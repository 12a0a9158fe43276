package resto.db.hibernate;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Проиндексированное поле (без возможности сравнивать, например, строки) - могут быть использованы в выражениях
 * равенства по индексу.
 */
public class IndexedProperty<T> extends PropertyValuesAllowedRaw<T> {

	public IndexedProperty(@NonNls String name) {
		super(name);
	}

	/**
	 * Выражение проверки что поле находится в списке переданных значений.
	 */
	@NotNull
	@Override
	public Criterion isIn(@Nullable Collection<? extends T> values) {
		//noinspection ConstantConditions
		return super.isIn(PropertyValues.ofLiteral(values));
	}

	@Override
	protected Criterion isStrictEqualTo(@NotNull T value) {
		return new LiteralSimpleExpression(name, value, "=");
	}

	@Override
	protected Criterion isStrictIn(Collection<? extends T> values) {
		return new LiteralInExpression(name, values.toArray());
	}
}
