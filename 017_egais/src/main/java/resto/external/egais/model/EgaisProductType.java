/*
 * Five product kinds, stored as the type of EgaisProductInfo.
 */
package resto.external.egais.model;

import resto.db.DataClassEntityField;

/**
 * Виды продукции ЕГАИС.
 */
@DataClassEntityField
public enum EgaisProductType {
    AP, SSP, SSNP, SPIRIT, UBP
}
