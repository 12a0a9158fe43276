package resto.iikobiz.registration;

/**
 * The outcome of a registration of the organization in the cloud service.
 */
public enum IikoBizRegistrationStatus {
    /**
     * The only status that means the organization was registered.
     */
    REGISTRATION_SUCCESS,
    UNSUPPORTED_CURRENCY,
    DUPLICATE_ORGANIZATION_NAME,
    INVALID_PASSWORD_FOR_EXISTING_USER,
    UNKNOWN
}
