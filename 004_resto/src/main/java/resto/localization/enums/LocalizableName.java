/*
 * Marker interface extending LocalizableEnum that adds no methods.
 */
package resto.localization.enums;

public interface LocalizableName extends LocalizableEnum {
}
