/*
 * Data object for the organization in a registration exchange with the cloud service. The
 * constructor sets five fields, which are only read afterwards. The password starts as null and is
 * set only through setPassword, so one class serves both what the service reports and what a
 * registration request sends.
 */
package resto.iikobiz.registration;

import org.jetbrains.annotations.Nullable;

/**
 * The organization of the cloud service: what the service knows of it, or what a registration
 * sends (with the administrator's password).
 */
public class IikoBizRegistrationDto {

    @Nullable
    private String organizationName;
    @Nullable
    private String address;
    @Nullable
    private String currency;
    @Nullable
    private String adminName;
    @Nullable
    private String email;
    /**
     * Not a constructor argument, so it stays null until setPassword is called.
     */
    @Nullable
    private String password;

    /**
     * Every argument may be null and is stored as given.
     */
    public IikoBizRegistrationDto(@Nullable String organizationName, @Nullable String address, @Nullable String currency,
                                  @Nullable String adminName, @Nullable String email) {
        this.organizationName = organizationName;
        this.address = address;
        this.currency = currency;
        this.adminName = adminName;
        this.email = email;
    }

    @Nullable
    public String getOrganizationName() {
        return organizationName;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    @Nullable
    public String getAdminName() {
        return adminName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    public void setPassword(@Nullable String password) {
        this.password = password;
    }
}
