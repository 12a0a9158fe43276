/*
 * Contract for a projection that adds its columns to a Hibernate ProjectionList, then converts the
 * selected values back into a T that may be null.
 */
package resto.db.hibernate;

import java.util.List;

import org.hibernate.criterion.ProjectionList;
import org.jetbrains.annotations.Nullable;

public interface TypedProjection<T> {

    void appendTo(ProjectionList projectionList);

    @Nullable
    T transformResult(List<Object> values);

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();
}
