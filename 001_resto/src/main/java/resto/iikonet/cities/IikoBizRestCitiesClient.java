/*
 * Uploads cities, streets and regions to the cloud service as gzipped JSON and returns its answer.
 * Errors of the HTTP call come from the parent class, and a null answer is turned into an error
 * here.
 */
package resto.iikonet.cities;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.iikonet.authorization.IikoBizRestAuthorizationClient;

/**
 * Uploads cities, streets and regions to the cloud service (at the nomenclature export address).
 */
public class IikoBizRestCitiesClient extends IikoBizRestAuthorizationClient {

    /**
     * Field initializers run after super(...) returns, so mainUploadAddress is already set when
     * this address is built.
     */
    @NotNull
    private final String citiesUploadAddress = createUploadAddress("rmsExchange/uploadCities", mainUploadAddress);

    protected IikoBizRestCitiesClient(RestoProperties restoProperties) {
        super(restoProperties);
    }

    @NotNull
    public CitiesReplicationResult sendCities(@NotNull CitiesUploadRequest request) {
        final CitiesReplicationResult result = sentGzippedDataWithStatistics(request, citiesUploadAddress, CitiesReplicationResult.class);
        // Gson reads an empty answer body as null, so this check means callers never get null.
        if (result == null) {
            throw RestoException.format("Cities replication result is null");
        }
        return result;
    }
}
