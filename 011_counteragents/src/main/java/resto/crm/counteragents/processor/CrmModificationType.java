/*
 * SAVE_OR_UPDATE clears the deleted flag, DELETE sets it, and IGNORE leaves it unchanged.
 */
package resto.crm.counteragents.processor;

import resto.db.DataClass;

@DataClass
public enum  CrmModificationType {
    SAVE_OR_UPDATE,
    DELETE,
    IGNORE
}
