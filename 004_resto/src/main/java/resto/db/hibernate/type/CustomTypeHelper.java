/*
 * Turns a failure that happened while loading an object into a RestoException whose message
 * describes that object, and throws it, so the method never returns normally. An Entity is
 * described with Entity.defaultToString, null gets a fixed message, and any other object is
 * described by its class and toString().
 */
package resto.db.hibernate.type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.Entity;

public class CustomTypeHelper {
    
    public static RestoException wrapLoadingException(@NotNull Throwable cause, @Nullable Object object) {
        if (object instanceof Entity) {
            Entity entity = (Entity) object;
            throw RestoException.wrap(cause)
                    .format("Exception while loading entity: %s", Entity.defaultToString(entity));
        }
        if (object == null) {
            throw RestoException.wrap(cause)
                    .format("Exception while loading null object");
        }   

        // Calling toString() on an arbitrary object can fail too, so that failure is caught: the
        // load error still surfaces, its message shows null, and the toString error is attached as
        // suppressed.
        String toString = null;
        RuntimeException toStringException = null;
        try {
            toString = object.toString();
        } catch (RuntimeException e) {
            toStringException = e;
        }
        RestoException restoException = RestoException.wrap(cause).format("Exception while loading object of '%s': %s",
                object.getClass(), toString);
        if (toStringException != null) {
            restoException.addSuppressed(toStringException);
        }
        throw restoException;
    }
}
