/*
 * Callback that receives the added, modified and removed entities of a commit.
 */
package resto.db;

import java.util.Map;
import java.util.Set;

public interface TransactionCommitListener<T> {
    void onCommit(Set<T> added, Map<T,ByValue<T>> modified, Set<T> removed);
}
