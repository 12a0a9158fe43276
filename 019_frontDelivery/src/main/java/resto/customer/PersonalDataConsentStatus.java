package resto.customer;

/**
 * The consent of a customer to the processing of personal data, as the cloud service tells it.
 */
public enum PersonalDataConsentStatus {
    /**
     * The cloud service has not told the consent either way.
     */
    UNKNOWN,
    GIVEN,
    REVOKED
}
