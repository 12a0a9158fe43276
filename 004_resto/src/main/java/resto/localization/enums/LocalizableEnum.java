/*
 * Empty marker interface, the common parent of the name, short-name and description markers.
 */
package resto.localization.enums;

public interface LocalizableEnum {
}
