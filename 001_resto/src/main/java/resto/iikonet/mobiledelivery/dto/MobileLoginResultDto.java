/*
 * Carries the answer to a courier login: the courier, an error status, the server version string
 * and whether cash register use is allowed.
 */
package resto.iikonet.mobiledelivery.dto;

public class MobileLoginResultDto {
    private CourierDto courier;
    /**
     * Null until setError is called; it is not defaulted to ErrorStatus.NO_ERROR.
     */
    private ErrorStatus error;
    private String serverVersion;
    /**
     * A primitive, so it reads false when never set. The getter and setter drop the "is" prefix
     * that the field name carries.
     */
    private boolean isCashRegisterAllowed;

    public CourierDto getCourier() {
        return courier;
    }

    public void setCourier(CourierDto courier) {
        this.courier = courier;
    }

    public ErrorStatus getError() {
        return error;
    }

    public void setError(ErrorStatus error) {
        this.error = error;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public boolean isCashRegisterAllowed() {
        return isCashRegisterAllowed;
    }

    public void setCashRegisterAllowed(boolean cashRegisterAllowed) {
        isCashRegisterAllowed = cashRegisterAllowed;
    }
}
