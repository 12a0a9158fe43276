package resto.replication.modifyingnode;

import com.google.common.base.Function;

import resto.db.Guid;

/**
 * Runs a task in a mode that can rewrite the last-modifying-node id through the given function.
 */
public interface SpecificModifyingNodeTemplate {
    void processWith(Runnable task, Function<Guid, Guid> lastModifyNodeFunction);

    /**
     * Does nothing: the task is not run.
     */
    class Stub implements SpecificModifyingNodeTemplate {
        @Override
        public void processWith(Runnable task, Function<Guid, Guid> lastModifyNodeFunction) {
            // nothing to do here
        }
    }
}
