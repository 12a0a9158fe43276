package resto.replication;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Replication of data between the servers of a chain, as far as the data model is concerned: the
 * model adapters and the model replication processors of this server's version, each known by its
 * change id. A server can replicate with another one whose protocol knows the same change ids.
 */
public class DataReplicator {

    @NotNull
    private final Set<String> modelAdaptersChangeIds;
    @NotNull
    private final Set<String> modelProcessorsChangeIds;

    public DataReplicator(@NotNull Collection<String> modelAdaptersChangeIds,
                          @NotNull Collection<String> modelProcessorsChangeIds) {
        // Copied into ordered sets: later changes to the caller's collections do not show,
        // duplicates collapse, and first-seen order is kept.
        this.modelAdaptersChangeIds = Collections.unmodifiableSet(new LinkedHashSet<>(modelAdaptersChangeIds));
        this.modelProcessorsChangeIds = Collections.unmodifiableSet(new LinkedHashSet<>(modelProcessorsChangeIds));
    }

    /**
     * The change ids of the model adapters of the current data model.
     */
    @NotNull
    public Set<String> getCurrentModelAdaptersChangeIds() {
        // A read-only view; adding to it throws UnsupportedOperationException.
        return modelAdaptersChangeIds;
    }

    /**
     * The change ids of the model replication processors of the current data model.
     */
    @NotNull
    public Set<String> getCurrentModelProcessorsChangeIds() {
        return modelProcessorsChangeIds;
    }

    /**
     * All change ids of the current data model: those of the model adapters, then those of the
     * replication processors.
     */
    @NotNull
    public Set<String> getCurrentModelChangeSet() {
        // A fresh mutable set on each call; an id in both lists appears once, in its adapter
        // position.
        Set<String> changeSet = new LinkedHashSet<>(modelAdaptersChangeIds);
        changeSet.addAll(modelProcessorsChangeIds);
        return changeSet;
    }
}
