package resto.db;

/**
 * Предоставляет доступ только для чтения к свойству объекта {@code O} через метод {@code getValue}.
 */
public interface PropertyReader<P, O> {
    /**
     * This returns the value of the property read from the given object.
     */
    P getValue(O object);
}
