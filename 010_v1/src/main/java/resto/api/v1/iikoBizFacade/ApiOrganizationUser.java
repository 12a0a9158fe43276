/*
 * Copies the fields of an OrganizationUser into final fields once, in the constructor, so the API
 * can serialize a user without exposing the source object. Nothing here changes after construction
 * and no getters compute anything. The @NotNull and @Nullable marks are JetBrains static hints
 * only, so the constructor checks none of them. Whatever the source returns, null included, is
 * stored as is.
 */
package resto.api.v1.iikoBizFacade;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.iikonet.rmsSettings.organizationUser.OrganizationRole;
import resto.iikonet.rmsSettings.organizationUser.OrganizationUser;

public class ApiOrganizationUser {
    /**
     * The getter promises a non-null id, but this rests on the source user, since nothing here
     * checks it.
     */
    @NotNull
    private final UUID id;

    @Nullable
    private final String firstName;

    @Nullable
    private final String middleName;

    @Nullable
    private final String lastName;

    @NotNull
    private final String displayName;

    @Nullable
    private final String phone;

    @Nullable
    private final String cellPhone;

    @Nullable
    private final String email;

    @NotNull
    private final String code;

    @Nullable
    private final String pinCode;

    @Nullable
    private final String note;

    @Nullable
    private final OrganizationRole mainRole;

    /**
     * Holds the collection that getRoles returned, with no copy made here, so later changes to
     * that collection show through this field.
     */
    @NotNull
    private final Collection<OrganizationRole> roles;

    /**
     * Under Gson the JSON key is isDeleted, not the field name deleted.
     */
    @SerializedName("isDeleted")
    private final boolean deleted;

    /**
     * The assignment order has no effect, because each field is set once from its matching getter.
     */
    public ApiOrganizationUser(OrganizationUser u) {
        this.id = u.getId();
        this.firstName = u.getFirstName();
        this.middleName = u.getMiddleName();
        this.lastName = u.getLastName();
        this.displayName = u.getDisplayName();
        this.phone = u.getPhone();
        this.cellPhone = u.getCellPhone();
        this.email = u.getEmail();
        this.note = u.getNote();
        this.code = u.getCode();
        this.pinCode = u.getPinCode();
        this.mainRole = u.getMainRole();
        this.roles = u.getRoles();
        this.deleted = u.isDeleted();
    }

    @NotNull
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

    @NotNull
    public String getCode() {
        return code;
    }

    @Nullable
    public String getPinCode() {
        return pinCode;
    }

    @Nullable
    public String getNote() {
        return note;
    }

    @Nullable
    public OrganizationRole getMainRole() {
        return mainRole;
    }

    @NotNull
    public Collection<OrganizationRole> getRoles() {
        return roles;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @NotNull
    public String getDisplayName() {
        return displayName;
    }
}
