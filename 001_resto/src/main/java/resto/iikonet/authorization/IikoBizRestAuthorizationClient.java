package resto.iikonet.authorization;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.RestoProperties;
import resto.iikonet.IikoNetRestClient;
import resto.iikonet.ReplicationResult;
import resto.iikonet.UploadRequest;
import resto.iikonet.UploadType;

/**
 * A client of the cloud service's uploads (nomenclature, cities, customers): before an upload it
 * asks the service whether this server may upload that kind of data ({@link #authorize}). The
 * addresses are made of the nomenclature export address.
 */
public class IikoBizRestAuthorizationClient extends IikoNetRestClient {

    @NotNull
    protected final String mainUploadAddress;

    @NotNull
    private final String authorizationAddress;

    protected IikoBizRestAuthorizationClient(RestoProperties restoProperties) {
        super(restoProperties);
        // Every upload address of the subclasses is built from this base.
        mainUploadAddress = restoProperties.getIikoBizNomenclatureExportAddress();
        authorizationAddress = createUploadAddress("rmsExchange/authorize", mainUploadAddress);
    }

    /**
     * Whether the server with the given client (CRM) id and hardware id may upload the data of the
     * given type to the cloud server it knows (none on a first upload).
     */
    @NotNull
    public ReplicationResult authorize(@NotNull String crmId, @Nullable UUID knownServerId, @Nullable String hardwareId,
                                       @NotNull UploadType uploadType) {
        // The request is an UploadRequest, so the CRM id passed in is also sent as the clientId
        // query parameter.
        final ReplicationResult result = sentGzippedDataWithStatistics(
                new AuthorizationRequest(crmId, knownServerId, hardwareId, uploadType), authorizationAddress,
                ReplicationResult.class);
        // An empty answer reads as null and is turned into an exception here.
        if (result == null) {
            throw RestoException.format("Authorization result is null");
        }
        return result;
    }

    private static class AuthorizationRequest extends UploadRequest {
        @Nullable
        private final String hardwareId;
        @NotNull
        private final UploadType uploadType;

        AuthorizationRequest(@NotNull String clientId, @Nullable UUID knownServerId, @Nullable String hardwareId,
                             @NotNull UploadType uploadType) {
            super(clientId, knownServerId);
            this.hardwareId = hardwareId;
            this.uploadType = uploadType;
        }
    }
}
