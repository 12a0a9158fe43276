package resto.db;

/** Конвертер версионного элемента, используется в {@link VersionedObjectAssembler} */
public interface VersionedConverter<T> {

    /**
     * Fills this converter from the object, used when disassembling.
     */
    void convertFromObject(T object);

    /**
     * Applies the converter's values to the object, used when assembling.
     */
    void convertToObject(T object);
}
