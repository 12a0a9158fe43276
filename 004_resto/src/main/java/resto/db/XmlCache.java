package resto.db;

/** Кеш xml-представлений сущностей */
public interface XmlCache<T extends PersistedEntity> {
    /** Взять значение класса {@code cls} из кеша для экземпляра {@code object} */
    String get(T object, Class<? extends PersistedEntity> cls);
    /**
     * Drops all cached representations of the object.
     */
    void remove(T object);
}
