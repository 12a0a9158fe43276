package resto.transfer.employees;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.Role;
import resto.front.User;
import resto.front.card.Card;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;

/**
 * A user (employee, client or supplier) in the exchange format.
 */
@DataClass
public class ExternalUser {
    /** The external id of the user; none: the user is known by its code. */
    @DefaultNull
    private String id;
    @DefaultNull
    private String code;
    private String name;
    @DefaultNull
    private String firstName;
    @DefaultNull
    private String middleName;
    @DefaultNull
    private String lastName;
    /** The external id of the main role. */
    @DefaultNull
    private String mainRoleId;
    @DefaultNull
    private String cardNumber;
    @DefaultNull
    private String phone;
    @DefaultNull
    private String cellPhone;
    @DefaultNull
    private String address;
    @DefaultNull
    private String company;
    @DefaultNull
    private String taxpayerIdNumber;
    private boolean employee;
    private boolean client;
    private boolean supplier;
    private boolean deleted;

    public ExternalUser() {
    }

    /**
     * The user in the exchange format; without a context it is known by its code only.
     */
    @NotNull
    public static ExternalUser toExternal(@NotNull User user, @Nullable ExportContext mapping) {
        ExternalUser external = new ExternalUser();
        // Without a context, the id and the main role id stay null.
        if (mapping != null) {
            external.id = mapping.getExternalKey(user, ExportNotFoundBehavior.RETURN_DEFAULT);
            // The role key is looked up only when the user has a main role.
            if (user.getMainRole() != null) {
                external.mainRoleId = mapping.getExternalKey(user.getMainRole(), ExportNotFoundBehavior.RETURN_DEFAULT);
            }
        }
        external.code = user.getCode();
        external.name = user.getName();
        external.firstName = user.getFirstName();
        external.middleName = user.getMiddleName();
        external.lastName = user.getLastName();
        // The card number is the slip of the user's auth card, or null when the user has none.
        external.cardNumber = user.getAuthCard() != null ? user.getAuthCard().getSlip() : null;
        external.phone = user.getPhone();
        external.cellPhone = user.getCellPhone();
        external.address = user.getAddress();
        external.company = user.getCompany();
        external.taxpayerIdNumber = user.getTaxpayerIdNumber();
        external.employee = user.isEmployee();
        external.client = user.isClient();
        external.supplier = user.isSupplier();
        external.deleted = user.isDeleted();
        return external;
    }

    /**
     * The user of the external id (or code), created when missing, with the attributes and the main
     * role of the external one.
     *
     * @param undelete whether a deleted user is restored
     */
    @NotNull
    public static User toInternal(@NotNull ExternalUser external, @NotNull ImportResolvingStrategy resolvingStrategy, boolean undelete) {
        // A null or blank id falls back to the code, so a user with no id is matched by code.
        String key = StringUtils.hasText(external.id) ? external.id : external.code;
        // A missing user is created with a new id and cached under the same key.
        User user = resolvingStrategy.getOrCreateCachedEntity(User.class, key, () -> new User(Guid.next()));
        fillUserAttributes(external, user);
        // A blank role id leaves the user's current role as it is.
        if (StringUtils.hasText(external.mainRoleId)) {
            Role role = ExternalRole.getOrCreateRole(external.mainRoleId, resolvingStrategy);
            user.setRoleExternal(role);
        }
        // A deleted user is restored only when undelete is set and the external user is not
        // deleted. The external deleted flag never deletes a user.
        if (undelete && user.isDeleted() && !external.deleted) {
            user.setDeleted(false);
        }
        // Called after the attributes, the role and the deleted state have all been set.
        resolvingStrategy.onInitialized(user);
        return user;
    }

    /**
     * Puts the attributes of the external user (not its role) into the user.
     */
    public static void fillUserAttributes(@NotNull ExternalUser external, @NotNull User user) {
        // A blank name falls back to the code.
        user.setNameLocal(StringUtils.hasText(external.name) ? external.name : String.valueOf(external.code));
        // Every attribute is overwritten, so a null in the external user clears the stored value.
        user.setCode(external.code);
        user.setFirstName(external.firstName);
        user.setMiddleName(external.middleName);
        user.setLastName(external.lastName);
        // A blank card number removes the auth card.
        user.setAuthCard(StringUtils.hasText(external.cardNumber) ? new Card(external.cardNumber) : null);
        user.setPhone(external.phone);
        user.setCellPhone(external.cellPhone);
        user.setAddress(external.address);
        user.setCompany(external.company);
        user.setTaxpayerIdNumber(external.taxpayerIdNumber);
        user.setEmployee(external.employee);
        user.setClient(external.client);
        user.setSupplier(external.supplier);
    }

    @Nullable
    public String getCode() {
        return code;
    }
}
