package resto.db;

/**
 * Как {@link ByValue}, но вложенная сущность пишется и клонируется со стратегией для
 * кэшируемых сущностей.
 */
public class ByValueCachedEntity<T> extends BaseByValue<T> {

    /**
     * This equals only another ByValueCachedEntity with an equal value, because BaseByValue
     * compares classes.
     */
    public ByValueCachedEntity(T value) {
        super(value);
    }
}
