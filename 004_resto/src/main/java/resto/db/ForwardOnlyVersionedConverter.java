package resto.db;

/**
 * Версионированный конвертер, который может только читать из XML.
 */
public abstract class ForwardOnlyVersionedConverter<T> implements VersionedConverter<T> {

    /**
     * Writing is unsupported: this converter only reads old formats.
     */
    @Override
    public void convertFromObject(T object) {
        throw new UnsupportedOperationException();
    }

}
