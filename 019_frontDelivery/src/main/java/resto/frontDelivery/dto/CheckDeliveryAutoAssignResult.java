/*
 * Outcomes of an automatic delivery assignment check, each bound to a fixed integer id, from
 * SUCCESS as 0 to price-list rejection as 5.
 */
package resto.frontDelivery.dto;

public enum CheckDeliveryAutoAssignResult {
    SUCCESS(0),
    REJECT_BY_MIN_SUM(1),
    REJECT_BY_WORK_TIME(2),
    REJECT_BY_ZONE(3),
    REJECT_BY_STOP_LIST(4),
    REJECT_BY_PRICE_LIST(5)
    ;

    private int id;

    CheckDeliveryAutoAssignResult(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
