package resto.iikobiz.testConnection;

/**
 * The checks of the connection with the cloud service.
 */
public enum ConnectionTestType {
    /**
     * The declared order fixes each constant's ordinal, so reorder only if no ordinal is stored or
     * compared.
     */
    CRM_ID_CHECK,
    HARDWARE_ID_CHECK,
    RABBIT_MQ_CONNECTION,
    IIKO_BIZ_EXCHANGE,
    CONSUMERS_HEALTH,
    NOMENCLATURE_UPLOAD,
    CUSTOMER_EXCHANGE,
    CITIES_STREETS_REGIONS_UPLOAD
}
