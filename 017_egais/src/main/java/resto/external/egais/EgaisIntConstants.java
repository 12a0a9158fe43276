package resto.external.egais;

/**
 * Целочисленные константы обмена с ЕГАИС.
 */
public enum EgaisIntConstants {
    /** Days a written-off mark stays in the mark table past the date of its write-off. */
    MAX_MARK_KEEP_DAYS(30);

    private final int value;

    EgaisIntConstants(int value) {
        this.value = value;
    }

    /**
     * A plain int with no unit attached; for MAX_MARK_KEEP_DAYS it counts days.
     */
    public int getValue() {
        return value;
    }
}
