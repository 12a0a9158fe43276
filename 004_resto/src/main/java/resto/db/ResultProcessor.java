/*
 * Callback that takes one item of type T at a time.
 */
package resto.db;

public interface ResultProcessor<T> {
    void process(T item);
}
