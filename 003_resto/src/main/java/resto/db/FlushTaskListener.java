/*
 * Callback that receives each entity flush task once it is done.
 */
package resto.db;

public interface FlushTaskListener {
	void entityFlushTaskDone(EntitiesFlushTask task);
}
