/*
 * Supplier whose get may throw checked exceptions, which createResponse catches and wraps.
 */
package resto.api.v1;

@FunctionalInterface
public interface ResponseSupplier<T> {
    T get() throws Exception;
}
