package resto.db;

import java.io.Serializable;

import org.hibernate.type.Type;

/**
 * Callbacks for entity save, dirty flush and delete, with the entity state and matching property
 * names and types; onSave and onFlushDirty return a boolean to the caller, onDelete returns
 * nothing.
 */
public interface SyncEntityToDbListener {
    /**
     * Called when an entity is saved.
     *
     * @param data       the entity
     * @param id         the entity id
     * @param state      the entity state
     * @param properties the property names
     * @param types      the property types
     */
    public boolean onSave(Object data, Serializable id, Object[] state, String[] properties, Type[] types);

    /**
     * Called when a dirty entity is flushed.
     *
     * @param data          the entity
     * @param id            the entity id
     * @param dirtyState    the current state
     * @param previousState the previous state
     * @param properties    the property names
     * @param types         the property types
     */
    public boolean onFlushDirty(
            Object data, Serializable id, Object[] dirtyState,
            Object[] previousState, String[] properties, Type[] types
    );

    /**
     * Called when an entity is deleted.
     *
     * @param data       the entity
     * @param id         the entity id
     * @param state      the entity state
     * @param properties the property names
     * @param types      the property types
     */
    public void onDelete(Object data, Serializable id, Object[] state, String[] properties, Type[] types);
}
