package resto.front.address.service;

/**
 * Uploads the cities, streets and regions of the server to the cloud service.
 */
public interface CityExporterClient {
}
