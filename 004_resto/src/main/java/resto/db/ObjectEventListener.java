package resto.db;

/**
* @param <T> type of object whose events are listened to
*/
public interface ObjectEventListener<T> {
        /**
         * Callbacks for the lifecycle stages of an entity: created, before and after update,
         * deleted.
         */
        void onCreated(T entity);

        void onUpdating(T entity);

        void onUpdated(T entity);

        void onDeleted(T entity);
    }
