package resto.front.delivery;

import resto.db.DataClass;

/**
 * How the delivery zone of an address is found: zones are not used, the zones list the streets
 * and houses they take in, or the zones are polygons on the map and the address is geocoded.
 */
@DataClass
public enum DeliveryRestrictionsMode {
    DO_NOT_USE,
    MANUALLY_DEFINED,
    /**
     * Only this mode, with some zones, counts in isMapPolygonsModeConfigured.
     */
    MAP_POLYGONS
}
