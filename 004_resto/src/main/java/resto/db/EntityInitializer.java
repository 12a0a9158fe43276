package resto.db;

/**
 * The entity initializer interface.
 */
public interface EntityInitializer<T extends Entity> {
    /**
     * Initializes specified entity.
     * 
     * @param entity entity to initialize.
     */
    void initialize(T entity);
}
