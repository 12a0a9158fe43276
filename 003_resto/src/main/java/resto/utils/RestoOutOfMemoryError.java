/*
 * OutOfMemoryError subclass that hands its message straight to the superclass.
 */
package resto.utils;

public class RestoOutOfMemoryError extends OutOfMemoryError {
    public RestoOutOfMemoryError(String message) {
        super(message);
    }
}
