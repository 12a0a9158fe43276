/*
 * Produces equality and not-null criteria plus typed plain and grouped projections.
 */
package resto.db.hibernate;

import org.hibernate.criterion.Criterion;

public interface PropertyCriteriaBuilder<K> {
	Criterion isEqualTo(K value);

	Criterion isNotNull();

	TypedProjection<K> typedValue();

	TypedProjection<K> typedGroupValue();
}
