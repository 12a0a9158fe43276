/*
 * Gives no-op bodies for all four listener callbacks, so subclasses override only the events they
 * need.
 */
package resto.db;

public abstract class EmptyObjectEventListener<T> implements ObjectEventListener<T> {
    @Override
    public void onCreated(T entity) {
    }

    @Override
    public void onUpdating(T entity) {
    }

    @Override
    public void onUpdated(T entity) {
    }

    @Override
    public void onDeleted(T entity) {
    }
}
