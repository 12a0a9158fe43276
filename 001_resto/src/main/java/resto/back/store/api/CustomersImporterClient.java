package resto.back.store.api;

/**
 * Exchanges the customers of the server with the cloud service.
 */
public interface CustomersImporterClient {
}
