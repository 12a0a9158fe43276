package resto.utils.threaddump;

/**
 * Marker interface for classes that dump threads.
 */
public interface ThreadDumper {
}
