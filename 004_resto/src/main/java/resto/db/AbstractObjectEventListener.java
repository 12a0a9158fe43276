/*
 * Routes all four entity events (created, updating, updated and deleted) to a single onAny hook,
 * which does nothing unless a subclass overrides it.
 */
package resto.db;

public abstract class AbstractObjectEventListener<T> implements ObjectEventListener<T> {

    @Override
    public void onCreated(T entity) {
        onAny(entity);
    }

    @Override
    public void onUpdating(T entity) {
        onAny(entity);
    }

    @Override
    public void onUpdated(T entity) {
        onAny(entity);
    }

    @Override
    public void onDeleted(T entity) {
        onAny(entity);
    }
    
    protected void onAny(T entity) {
        
    }

}
