package resto.back.store;

import resto.db.DataClass;

/**
 * Store report of the report manager that a saved layout ({@link StoreReportManagerSetup}) belongs to.
 */
@DataClass
public enum StoreReportManagerSetupType {
    /** Store operations ({@code storeReports.getStoreOperationsReport}). */
    STORE_OPERATIONS,
    /** Store turnover ({@code storeReports.getStoreTurnoverReport}). */
    STORE_TURNOVER
}
