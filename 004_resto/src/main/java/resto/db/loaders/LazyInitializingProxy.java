package resto.db.loaders;

/**
 * Прокси с ленивой инициализацией
 */
public interface LazyInitializingProxy {
    /**
     * Call before reading state that is filled in lazily.
     */
    void ensureInitialized();
}
