/*
 * Marker type for objects used as monitors and registered for lock checks.
 */
package resto.utils.deadlock;

public interface LockObject {
}
