package resto.licensing;

/**
 * Restrictions that a licence sets on a module.
 */
public enum RestrictionId {
    /**
     * For this restriction, LicenseService.getRestrictionState gives the free connection slots of
     * a module.
     */
    MAX_CONNECTIONS
}
