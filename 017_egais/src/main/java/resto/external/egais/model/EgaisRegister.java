package resto.external.egais.model;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.localization.enums.LocalizableName;

/**
 * Регистр остатков ЕГАИС: склад (регистр 1) или торговый зал (регистр 2).
 */
@DataClassEntityField
public enum EgaisRegister implements LocalizableName, EnumeratedAsString {
    /**
     * Every WithEgaisRegister document works on exactly one of these two.
     */
    STORE,
    SHOP
}
