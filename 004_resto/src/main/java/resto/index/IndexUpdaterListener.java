/*
 * Keeps an IndexedView in step with entity lifecycle events: creation adds, deletion removes, and
 * an update removes the entity before the change and adds it back afterwards, so the view
 * re-indexes it under its new values.
 */
package resto.index;

import resto.db.CachedEntity;
import resto.db.ObjectEventListener;

public class IndexUpdaterListener<T extends CachedEntity> implements ObjectEventListener<T> {
    private final IndexedView<T, ?, ?> indexedView;

    public IndexUpdaterListener(IndexedView<T, ?, ?> indexedView) {
        this.indexedView = indexedView;
    }

    public IndexedView<T, ?, ?> getIndexedView() {
        return this.indexedView;
    }

    public void onCreated(T entity) {
        this.indexedView.add(entity);
    }

    /**
     * Must run before the change, while the entity still carries the values it was indexed under.
     */
    public void onUpdating(T entity) {
        this.indexedView.remove(entity);
    }

    public void onUpdated(T entity) {
        this.indexedView.add(entity);
    }

    public void onDeleted(T entity) {
        this.indexedView.remove(entity);
    }

    /**
     * Equality and hashCode both use the identity of the wrapped view, so two listeners over the
     * same view instance are interchangeable.
     */
    public boolean equals(Object o) {
        return this == o || o instanceof IndexUpdaterListener && this.indexedView == ((IndexUpdaterListener)o).indexedView;
    }

    public int hashCode() {
        return System.identityHashCode(this.indexedView);
    }


}
