package resto.back.store.api;

/**
 * Uploads the nomenclature of the server to the cloud service.
 */
public interface NomenclatureImporterClient {
}
