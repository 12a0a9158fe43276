package resto.config;

import resto.db.DataClassEntityField;

/**
 * When a barcode is printed on the kitchen (service) cheque of a restaurant section.
 */
@DataClassEntityField
public enum PrintKitchenBarcodeType {
    /** Barcode is not printed. */
    NEVER
}
