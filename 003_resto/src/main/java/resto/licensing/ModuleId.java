package resto.licensing;

/**
 * Licensed modules of the server, by the id the licence names them with.
 */
public enum ModuleId {
    /**
     * The numbers are the licence's own; changing or reusing one changes which module a check
     * refers to.
     */
    FULL_EDITION(1),
    FRONT_OFFICE_TABLE_SERVICE(2),
    DELIVERY(3),
    CALL_CENTER(4),
    DELIVERY_MOBILE(5),
    DELIVERY_MOBILE_FISCAL(6),
    EGAIS_UTM_SUPPORT(7),
    TAXCATEGORY_IN_PRICECHANGEORDER(8);

    private final int value;

    ModuleId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
