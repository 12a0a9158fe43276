/*
 * Holds the four courier mobile-app delivery settings as one immutable value: the values are fixed
 * in the constructor and only read through getters. The two Integer fields may hold null, since
 * the constructor copies whatever it receives and does no checks.
 */
package resto.iikonet.deliverySettings;

public class DeliveryCourierMobileSettingsResponse {
    private boolean isValidateCourierLocationOnCompleteDelivery;
    private Integer rangeAroundAddressForCompleteDelivery;
    private Integer updateFrequency;
    private boolean showAlertTimerInMobile;


    /**
     * Takes the four values in the order of the fields and stores them unchanged;
     * DeliverySettingsService builds it from the DeliverySettings singleton.
     */
    public DeliveryCourierMobileSettingsResponse(boolean isValidateCourierLocationOnCompleteDelivery, Integer rangeAroundAddressForCompleteDelivery, Integer updateFrequency, boolean showAlertTimerInMobile) {
        this.isValidateCourierLocationOnCompleteDelivery = isValidateCourierLocationOnCompleteDelivery;
        this.rangeAroundAddressForCompleteDelivery = rangeAroundAddressForCompleteDelivery;
        this.updateFrequency = updateFrequency;
        this.showAlertTimerInMobile = showAlertTimerInMobile;
    }

    public boolean isValidateCourierLocationOnCompleteDelivery() {
        return isValidateCourierLocationOnCompleteDelivery;
    }

    public Integer getRangeAroundAddressForCompleteDelivery() {
        return rangeAroundAddressForCompleteDelivery;
    }

    public Integer getUpdateFrequency() {
        return updateFrequency;
    }

    public boolean isShowAlertTimerInMobile() {
        return showAlertTimerInMobile;
    }
}
