/*
 * Marker interface extending LocalizableEnum that adds no methods.
 */
package resto.localization.enums;

public interface LocalizableShortName extends LocalizableEnum {
}
