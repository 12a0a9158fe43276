/*
 * Runs a task with a function that maps a Guid to a last-modifying node Guid. The nested Stub
 * ignores both and runs nothing.
 */
package resto.replication.modifyingnode;

import com.google.common.base.Function;

import resto.db.Guid;

public interface SpecificModifyingNodeTemplate {

    void processWith(Runnable task, Function<Guid, Guid> lastModifyNodeFunction);

    public static class Stub implements SpecificModifyingNodeTemplate {

        @Override
        public void processWith(Runnable task, Function<Guid,Guid> lastModifyNodeFunction) {
            // No-op.
        }
    }

}
