package resto.iikonet.iikoBizRegistration;

import org.jetbrains.annotations.Nullable;

import resto.iikonet.ReplicationResult;

/**
 * The answer of the cloud service to a registration: on error, the reason (the name of a
 * registration status).
 */
public class IikoBizRegistrationResult extends ReplicationResult {

    /**
     * Set only when the JSON answer is read, since there is no setter.
     */
    @Nullable
    private String registrationFailReason;

    @Nullable
    public String getRegistrationFailReason() {
        return registrationFailReason;
    }
}
