/*
 * Supplies a newly created persisted entity of type T on request.
 */
package resto.transfer.mappings;

import resto.db.PersistedEntity;

public interface CreationCallback<T extends PersistedEntity> {
    T createEntity();
}
