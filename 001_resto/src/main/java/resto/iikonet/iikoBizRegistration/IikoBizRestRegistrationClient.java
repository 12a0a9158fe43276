/*
 * Registers an organization with a remote service: the constructor fixes the endpoint once, and
 * each call builds a request body from the DTO, sends it as gzipped JSON and turns the reply into
 * an IikoBizRegistrationStatus. A transport exception and an error reply both end in a logged
 * status instead of a thrown exception. The only successful outcome is a reply whose error flag is
 * false.
 */
package resto.iikonet.iikoBizRegistration;

import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.iikobiz.registration.IIikoBizRestRegistrationClient;
import resto.iikobiz.registration.IikoBizRegistrationDto;
import resto.iikobiz.registration.IikoBizRegistrationStatus;
import resto.iikonet.GZipUtil;
import resto.iikonet.IikoNetClientException;
import resto.iikonet.IikoNetRestClient;
import resto.utils.log4j.RestoLogger;

public class IikoBizRestRegistrationClient extends IikoNetRestClient implements IIikoBizRestRegistrationClient {
    @NotNull
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Set once in the constructor and reused for every registration call.
     */
    private final String registrationAddress;

    public IikoBizRestRegistrationClient(RestoProperties restoProperties) {
        super(restoProperties);
        String mainUploadAddress = restoProperties.getIikoBizNomenclatureExportAddress();
        // The endpoint comes from the nomenclature export address combined with the fixed
        // registerOrganization path, so both share one configured base.
        this.registrationAddress = createUploadAddress("rmsExchange/registerOrganization", mainUploadAddress);
    }

    @Override
    public IikoBizRegistrationStatus sendRegistrationRequestToIikoBiz(@NotNull IikoBizRegistrationDto request, String crmId) {
        // A null crmId becomes "0" only inside the JSON body. The raw value, which may be null, is
        // still passed to the transport call below.
        IikoBizRegistrationRequest iikoBizRequest = new IikoBizRegistrationRequest(
                crmId != null ? crmId : "0",
                request.getOrganizationName(),
                request.getAddress(),
                request.getAdminName(),
                request.getEmail(),
                request.getPassword(),
                request.getCurrency());

        String finalRequest = gson.toJson(iikoBizRequest);
        String response;
        try {
            // The JSON is compressed before sending. An IikoNetClientException is logged and
            // reported as UNKNOWN rather than propagated.
            response = sendInternalGzippedData(registrationAddress, crmId, GZipUtil.compress(finalRequest));
        }
        catch (IikoNetClientException e) {
            LOG.error.format(e, "Registration of iiko.biz organization completed with exception");
            return IikoBizRegistrationStatus.UNKNOWN;
        }
        // The reply is parsed with the inherited gson instance into a result that carries the
        // error flag, error text and fail reason.
        IikoBizRegistrationResult result = gson.fromJson(response, IikoBizRegistrationResult.class);
        if(result.isError()) {
            LOG.error.format("Registration of iiko.biz organization completed with error: %s", result.getErrorText());
            String failReason = result.getRegistrationFailReason();
            // Each known reason is matched ignoring case against a status's string form, and the
            // first match wins. A null or unrecognised reason matches none of the three, because
            // equalsIgnoreCase(null) is false, so it falls through to UNKNOWN.
            if (IikoBizRegistrationStatus.UNSUPPORTED_CURRENCY.toString().equalsIgnoreCase(failReason)) return IikoBizRegistrationStatus.UNSUPPORTED_CURRENCY;
            if (IikoBizRegistrationStatus.DUPLICATE_ORGANIZATION_NAME.toString().equalsIgnoreCase(failReason)) return IikoBizRegistrationStatus.DUPLICATE_ORGANIZATION_NAME;
            if (IikoBizRegistrationStatus.INVALID_PASSWORD_FOR_EXISTING_USER.toString().equalsIgnoreCase(failReason)) return IikoBizRegistrationStatus.INVALID_PASSWORD_FOR_EXISTING_USER;
            return IikoBizRegistrationStatus.UNKNOWN;
        }
        return IikoBizRegistrationStatus.REGISTRATION_SUCCESS;
    }
}
