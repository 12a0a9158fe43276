/*
 * Creates an entity of type T for a given Guid id.
 */
package resto.db;

public interface EntityFactory<T extends PersistedEntity> {
    T createEntity(Guid id);

}
