package resto.back.reports;

import resto.back.sales.dao.OlapNullToDefault;

/**
 * Whether an order is deleted, as shown in reports in place of the order's deleted flag.
 */
@OlapNullToDefault("NOT_DELETED")
public enum OrderDeletionStatus implements MappedBoolean {
    NOT_DELETED(false),
    DELETED(true);

    private final boolean deleted;

    OrderDeletionStatus(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public boolean getBooleanValue() {
        return deleted;
    }
}
