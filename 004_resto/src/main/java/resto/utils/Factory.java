/*
 * Supplies a new T through one no-argument create method.
 */
package resto.utils;

public interface Factory<T> {
    T create();
}
