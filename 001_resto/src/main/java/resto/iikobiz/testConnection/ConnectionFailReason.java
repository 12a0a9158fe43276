package resto.iikobiz.testConnection;

/**
 * Why a check of the connection with the cloud service failed.
 */
public enum ConnectionFailReason {
    /**
     * ConnectionTest holds one of these, or null, as its failure cause.
     */
    RABBIT_MQ_AUTHENTICATION,
    RABBIT_MQ_CONNECTION,
    RMS_API_CONNECTION,
    TIMEOUT,
    ORGANIZATION_IS_NOT_REGISTERED
}
