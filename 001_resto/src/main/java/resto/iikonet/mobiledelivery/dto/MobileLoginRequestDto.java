package resto.iikonet.mobiledelivery.dto;

/**
 * A courier signs in to the mobile application with his PIN.
 */
public class MobileLoginRequestDto {
    /**
     * There is no setter, so the constructor alone sets the PIN.
     */
    private String pinCode;

    public MobileLoginRequestDto(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return pinCode;
    }
}
