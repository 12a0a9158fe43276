/*
 * Declares no members, so it serves only as a marker type.
 */
package resto.transfer.mappings;

public interface IMappingElementIdentifier {
}
