/*
 * Sends an iikoCard5 settings request to the iikobiz endpoint and returns its typed response. The
 * endpoint is built once in the constructor by joining the "rmsExchange/syncSettings" path onto
 * the configured nomenclature export address. Each call goes through the inherited
 * `sentGzippedDataWithStatistics` helper.
 */
package resto.iikonet.iikoCard5Settings;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.iikonet.IikoNetRestClient;

public class IikoCard5SettingsRestClient extends IikoNetRestClient {
    @NotNull
    private final String iikoCard5SettingsAddress;

    protected IikoCard5SettingsRestClient(RestoProperties restoProperties) {
        super(restoProperties);
        String mainUploadAddress = restoProperties.getIikoBizNomenclatureExportAddress();
        iikoCard5SettingsAddress = createUploadAddress("rmsExchange/syncSettings", mainUploadAddress);
    }

    @NotNull
    public IikoCard5SettingsResponse sendRequest(@NotNull IikoCard5SettingsRequest request) {
        IikoCard5SettingsResponse response = sentGzippedDataWithStatistics(
                request, iikoCard5SettingsAddress, IikoCard5SettingsResponse.class);

        // A null result becomes a RestoException, so callers relying on the @NotNull return never
        // receive null.
        if (response == null)
            throw RestoException.format("iikoCard5 settings replication result is null");

        return response;
    }
}
