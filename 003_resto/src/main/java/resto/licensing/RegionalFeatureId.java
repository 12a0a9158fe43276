package resto.licensing;

/**
 * Features that a licence turns on for a region.
 */
public enum RegionalFeatureId {
    /**
     * None is enabled while LicenseService.isRegionalFeatureEnabled returns false.
     */
    UAE_ADDRESSING_SYSTEM,
    GDPR_CONSENT_REQUIRED,
    GDPR_CONSENT_BY_DEFAULT
}
