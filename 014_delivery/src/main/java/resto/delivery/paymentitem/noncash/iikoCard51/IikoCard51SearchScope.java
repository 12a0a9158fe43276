/*
 * Lists five lookup keys, from phone to email, stored as a persisted entity field value.
 */
package resto.delivery.paymentitem.noncash.iikoCard51;

import resto.db.DataClassEntityField;

@DataClassEntityField
public enum IikoCard51SearchScope {
    PHONE,
    CARD_NUMBER,
    CARD_TRACK,
    PAYMENT_TOKEN,
    EMAIL,
    ;
}
