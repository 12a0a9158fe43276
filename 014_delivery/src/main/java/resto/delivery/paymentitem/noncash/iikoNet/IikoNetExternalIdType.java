/*
 * Lists four kinds of external identifier, stored as a persisted entity field value.
 */
package resto.delivery.paymentitem.noncash.iikoNet;

import resto.db.DataClassEntityField;

@DataClassEntityField
public enum IikoNetExternalIdType {

    PHONE,
    MAGNET_CARD,
    BARCODE,
    ID
}
