/*
 * Outcomes an import can record for an entity.
 */
package resto.transfer;

public enum ImportActionType {
    ENTITY_CREATED,
    ENTITY_UPDATED,
    ENTITY_DELETED,
    ENTITY_IMPORT_FAILED
}
