package resto.replication.modifyingnode;

import com.google.common.base.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

/**
 * Runs work in which each entity that is saved or updated keeps the node that last modified it, as
 * the function given tells (such as the changes of unsaved data that were made by other nodes),
 * instead of being marked as changed by this node.
 */
public class SpecificModifyingNodeTemplateImpl implements SpecificModifyingNodeTemplate {

    private static final ThreadLocal<Function<Guid, Guid>> LAST_MODIFY_NODES = new ThreadLocal<>();

    @Override
    public void processWith(Runnable task, Function<Guid, Guid> lastModifyNodeFunction) {
        // The outer function is kept so that a nested processWith puts it back when the inner task
        // ends.
        final Function<Guid, Guid> outer = LAST_MODIFY_NODES.get();
        LAST_MODIFY_NODES.set(lastModifyNodeFunction);
        try {
            task.run();
        } finally {
            // Remove rather than set null once the outermost call ends, so the thread keeps no
            // entry afterwards.
            if (outer == null) {
                LAST_MODIFY_NODES.remove();
            } else {
                LAST_MODIFY_NODES.set(outer);
            }
        }
    }

    /**
     * The node that last modified the entity being saved or updated now: null (this node) outside
     * {@link #processWith}.
     */
    @Nullable
    public static Guid getLastModifyNode(@NotNull Guid entityId) {
        final Function<Guid, Guid> lastModifyNodes = LAST_MODIFY_NODES.get();
        return lastModifyNodes == null ? null : lastModifyNodes.apply(entityId);
    }
}
