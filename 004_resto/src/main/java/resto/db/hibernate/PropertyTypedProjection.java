/*
 * Base class for a typed projection over one property: subclasses supply the Hibernate projection,
 * appendTo adds it to a list, and transformResult returns the first column cast to the result
 * type. Two instances are equal only when they have the same concrete class and equal properties,
 * which lets ProjectionBuilder's set drop repeats.
 */
package resto.db.hibernate;

import java.util.List;

import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;

import resto.RestoException;

abstract class PropertyTypedProjection<T, R> implements TypedProjection<R> {
	private final Property<T> property;
	private final int hashCode;

	protected PropertyTypedProjection(Property<T> property) {
		if (property == null)
			throw RestoException.format("property == null");
		this.property = property;
		// Computed once from the property's hash and the concrete class, matching equals, which
		// compares both.
		this.hashCode = this.property.hashCode() + getClass().hashCode();
	}

	protected abstract Projection createProjection();

	@Override
	public void appendTo(ProjectionList list) {
		list.add(createProjection());
	}

	@SuppressWarnings("unchecked")
	@Override
	public R transformResult(List<Object> resultColumns) {
		return (R) resultColumns.get(0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		@SuppressWarnings("unchecked")
		PropertyTypedProjection<T, R> that = (PropertyTypedProjection<T, R>) o;

		return property.equals(that.property);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public String toString() {
		return property.getName();
	}
}
