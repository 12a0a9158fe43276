package resto.core;

/**
 * Marker interface for injectable constant sets
 */
public interface RestoPropertiesSubset {
}
