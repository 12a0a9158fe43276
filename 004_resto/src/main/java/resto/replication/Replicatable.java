/*
 * Contract for entities with a Guid id, an integer revision and a nullable last-modifying node,
 * plus shared constants for querying and sorting them by revision.
 */
package resto.replication;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.db.hibernate.ComparableProperty;

public interface Replicatable {

    String REVISION_FIELD_NAME = "revision";
    String LAST_MODIFY_NODE_ID_FIELD_NAME = "lastModifyNode";

    /**
     * Built from REVISION_FIELD_NAME, so a change to that constant also changes the property it
     * targets.
     */
    ComparableProperty<Integer> REVISION_PROPERTY = new ComparableProperty<>(REVISION_FIELD_NAME);
    Function<Replicatable, Integer> REVISION_FUNCTION = Replicatable::getRevision;
    /**
     * Sorts by getRevision in ascending natural Integer order, so the lowest revision comes first.
     */
    Comparator<Replicatable> REVISION_COMPARATOR = Ordering.natural().onResultOf(REVISION_FUNCTION);

    Guid getId();

    int getRevision();

    @Nullable
    Guid getLastModifyNode();

    void setLastModifyNode(@Nullable Guid lastModifyNode);
}
