package resto.iikobiz.registration;

import org.jetbrains.annotations.NotNull;

/**
 * Registers the organization of this server in the cloud service.
 */
public interface IIikoBizRestRegistrationClient {

    /**
     * Returns the outcome of the request as one of the registration statuses.
     */
    IikoBizRegistrationStatus sendRegistrationRequestToIikoBiz(@NotNull IikoBizRegistrationDto request, String crmId);
}
