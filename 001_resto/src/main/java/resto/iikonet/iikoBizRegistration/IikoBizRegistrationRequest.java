/*
 * Holds the registration of an organization, which is sent to the cloud service as JSON. Only
 * clientId is marked not null; every other field may be null.
 */
package resto.iikonet.iikoBizRegistration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The registration of the organization sent to the cloud service (JSON).
 */
public class IikoBizRegistrationRequest {

    /**
     * This is the client (CRM) id of the organization, the one value the constructor requires.
     */
    @NotNull
    private final String clientId;
    @Nullable
    private final String organizationName;
    @Nullable
    private final String address;
    @Nullable
    private final String adminName;
    @Nullable
    private final String email;
    @Nullable
    private final String password;
    @Nullable
    private final String currency;

    public IikoBizRegistrationRequest(@NotNull String clientId, @Nullable String organizationName, @Nullable String address,
                                      @Nullable String adminName, @Nullable String email, @Nullable String password,
                                      @Nullable String currency) {
        // Each argument is stored unchanged: nothing here checks the format of the address, email,
        // password or currency.
        this.clientId = clientId;
        this.organizationName = organizationName;
        this.address = address;
        this.adminName = adminName;
        this.email = email;
        this.password = password;
        this.currency = currency;
    }
}
