/*
 * Four organization kinds with localizable names, used as the EgaisOrganizationInfo type.
 */
package resto.external.egais.model;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

@DataClassEntityField
public enum  EgaisOrganizationType implements LocalizableName {
    UL, FL, FO, TS
}
