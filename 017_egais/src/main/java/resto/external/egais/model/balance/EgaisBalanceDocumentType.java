/*
 * Kinds of balance document; only STORE documents have their marks reprocessed.
 */
package resto.external.egais.model.balance;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.localization.enums.LocalizableName;

@DataClassEntityField
public enum EgaisBalanceDocumentType implements LocalizableName, EnumeratedAsString {
    STORE, SHOP;
}
