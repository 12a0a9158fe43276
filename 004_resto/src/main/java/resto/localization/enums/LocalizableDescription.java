/*
 * Marker interface extending LocalizableEnum that adds no methods.
 */
package resto.localization.enums;

public interface LocalizableDescription extends LocalizableEnum {
}
