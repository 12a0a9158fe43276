package resto.back.store;

/**
 * Store report of the report manager that a saved layout ({@link StoreReportManagerSetup}) belongs to.
 */
public enum StoreReportManagerSetupType {
    /** Store operations ({@code storeReports.getStoreOperationsReport}). */
    STORE_OPERATIONS,
    /** Store turnover ({@code storeReports.getStoreTurnoverReport}). */
    STORE_TURNOVER
}
