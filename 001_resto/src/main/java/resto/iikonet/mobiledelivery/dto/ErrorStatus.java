/*
 * Lists the error codes that login and sync results report.
 */
package resto.iikonet.mobiledelivery.dto;

public enum ErrorStatus {
    NO_ERROR,
    DELIVERY_COURIER_WITH_PIN_NOT_FOUND,
    NO_IIKO_DELIVERYMAN_LICENSE,
    NOT_ENOUGH_LICENSE_SLOTS,
    ;
}
