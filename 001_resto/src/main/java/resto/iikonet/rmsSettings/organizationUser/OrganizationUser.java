package resto.iikonet.rmsSettings.organizationUser;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * An employee as the cloud service reads it: names, contacts, code and PIN, roles.
 */
public class OrganizationUser {
    private final UUID id;
    @Nullable
    private final String firstName;
    @Nullable
    private final String middleName;
    @Nullable
    private final String lastName;
    private final String displayName;
    @Nullable
    private final String phone;
    @Nullable
    private final String cellPhone;
    @Nullable
    private final String email;
    @Nullable
    private final String note;
    private final String code;
    @Nullable
    private final String pinCode;
    @Nullable
    private final OrganizationRole mainRole;
    private final Collection<OrganizationRole> roles;
    private final boolean deleted;
    private final int revision;

    public OrganizationUser(UUID id, @Nullable String firstName, @Nullable String middleName, @Nullable String lastName,
                            String displayName, @Nullable String phone, @Nullable String cellPhone, @Nullable String email,
                            @Nullable String note, String code, @Nullable String pinCode, @Nullable OrganizationRole mainRole,
                            Collection<OrganizationRole> roles, boolean deleted, int revision) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.phone = phone;
        this.cellPhone = cellPhone;
        this.email = email;
        this.note = note;
        this.code = code;
        this.pinCode = pinCode;
        this.mainRole = mainRole;
        this.roles = roles;
        this.deleted = deleted;
        this.revision = revision;
    }

    public UUID getId() {
        return id;
    }

    @Nullable
    public String getFirstName() {
        return firstName;
    }

    @Nullable
    public String getMiddleName() {
        return middleName;
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public String getCellPhone() {
        return cellPhone;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getNote() {
        return note;
    }

    public String getCode() {
        return code;
    }

    @Nullable
    public String getPinCode() {
        return pinCode;
    }

    @Nullable
    public OrganizationRole getMainRole() {
        return mainRole;
    }

    public Collection<OrganizationRole> getRoles() {
        return roles;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
