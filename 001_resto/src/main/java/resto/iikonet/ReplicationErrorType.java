package resto.iikonet;

/**
 * The kind of error that the cloud service reports for an upload (its number in the answer).
 */
public enum ReplicationErrorType {
    UNKNOWN("Unknown"),
    NOT_USING_IIKOCARD5("NotUsingLoyaltyCards"),
    ZERO_SMS_BALANCE("ZeroSmsBalance");

    /**
     * Text form of the kind, which differs from the constant name, e.g. NotUsingLoyaltyCards.
     */
    private final String name;

    ReplicationErrorType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
