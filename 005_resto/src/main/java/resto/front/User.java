/*
 * One persisted, cacheable entity covers every kind of user. The booleans supplier, client,
 * employee and system say which kinds a record is, and any number of them may be set. The fields
 * fall into personal data, supplier legal and ordering details, franchise links and access rights.
 * hasPermission decides access by combining the user's own permission states with the main role
 * and the extra roles, while the department checks read the departments set. Every setter wraps
 * its assignment in the inherited updating() and update() calls; the full constructor saves the
 * new record at once, and the id-only constructor does not.
 */
package resto.front;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.common.base.Predicate;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.PredefinedGuids;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.edi.systems.EdiSystem;
import resto.franchise.FranchiseOuterEntityType;
import resto.front.card.Card;
import resto.permissions.Permission;
import resto.permissions.PermissionState;
import resto.utils.DateInfo;
import resto.utils.Named;

/**
 * Пользователь: сотрудник, поставщик, гость или системный пользователь.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class User extends LocalizableNamePersistedEntity {

    /**
     * Guava predicates over the kind flags, for filtering collections of users by kind.
     */
    public static final Predicate<User> IS_EMPLOYEE_PREDICATE = User::isEmployee;

    public static final Predicate<User> IS_SYSTEM_PREDICATE = User::isSystem;

    /** Orders users by the name of their main role (users without one first), then by name. */
    public static final Comparator<User> GROUPED_COMPARATOR = Comparator
            .comparing(User::getMainRoleName, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(Named.COMPARATOR);

    /**
     * getLoginNameOrCode falls back to this code when the login is null or empty.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    @Updatable
    @DefaultNull
    @Nullable
    private String loginName;

    /** Хэш пароля; в XML для клиентов передаётся пустым. */
    @DefaultNull
    @Nullable
    private String passwordHash;

    /**
     * hasPermission checks the main role separately from roles, and setRoleExternal also puts it
     * into roles, so the same role can sit in both.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Role mainRole;

    /**
     * The extra roles start as an empty set, are never null, and getRoles hands out the live set.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<Role> roles = new HashSet<>();

    /** The user's own permission states; the import keeps those of the stored user. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Permission, PermissionState> permissions = new HashMap<>();

    @Updatable
    @DefaultNull
    @Nullable
    private String email;

    @Updatable
    @DefaultNull
    @Nullable
    private String note;

    /** The PIN code with which the employee signs in at the terminals and in the courier's application. */
    @Updatable
    @DefaultNull
    @Nullable
    private String pin;

    /** A user that a plugin of the front works as, not a person. */
    @Updatable
    @DefaultBool(false)
    private boolean pluginUser;

    /**
     * The card the user authenticates with; the full constructor takes it and setAuthCard changes
     * it.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Card authCard;

    /**
     * Kind flags are independent booleans: several may be true at once, and the constructor sets
     * them exactly as passed.
     */
    @Updatable
    @DefaultBool(false)
    private boolean supplier;

    @Updatable
    @DefaultBool(false)
    private boolean client;

    @Updatable
    @DefaultBool(false)
    private boolean employee;

    @DefaultBool(false)
    private boolean system;

    @Updatable
    @DefaultNull
    @Nullable
    private String firstName;

    @Updatable
    @DefaultNull
    @Nullable
    private String middleName;

    @Updatable
    @DefaultNull
    @Nullable
    private String lastName;

    @Updatable
    @DefaultNull
    @Nullable
    private String address;

    @Updatable
    @DefaultNull
    @Nullable
    private PassportInfo passportInfo;

    @Updatable
    @DefaultNull
    @Nullable
    private String phone;

    @Updatable
    @DefaultNull
    @Nullable
    private String cellPhone;

    @Updatable
    @DefaultNull
    @Nullable
    private Gender gender;

    @Updatable
    @DefaultNull
    @Nullable
    private DateInfo birthday;

    /** Глобальный номер места нахождения (GLN) поставщика. */
    @Updatable
    @DefaultNull
    @Nullable
    private String gln;

    /** Система ЭДО, через которую идут заказы этому поставщику. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private EdiSystem ediSystem;

    /** Отсрочка платежа поставщику, в днях от даты накладной. */
    @Updatable
    @DefaultNull
    @Nullable
    private Integer paymentDelayDays;

    /** Departments the user works at or supplies. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<DepartmentEntity> departments = new HashSet<>();

    /** Advance paid to the employee each month. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal advance;

    @Updatable
    @DefaultNull
    @Nullable
    private SupplierType supplierType;

    /** Whether prices of the supplier's price list are used in its invoices. */
    @Updatable
    @DefaultBool(false)
    private boolean usePriceList;

    /** Legal details of a supplier. */
    @Updatable
    @DefaultNull
    @Nullable
    private String company;

    @Updatable
    @DefaultNull
    @Nullable
    private String taxpayerIdNumber;

    @Updatable
    @DefaultNull
    @Nullable
    private String accountingReasonCode;

    @Updatable
    @DefaultNull
    @Nullable
    private String businessClassificationCode;

    @Updatable
    @DefaultNull
    @Nullable
    private String economicActivityClassificationCode;

    @Updatable
    @DefaultNull
    @Nullable
    private String bank;

    @Updatable
    @DefaultNull
    @Nullable
    private String bik;

    @Updatable
    @DefaultNull
    @Nullable
    private String correspondentAccount;

    @Updatable
    @DefaultNull
    @Nullable
    private String settlementAccount;

    @Updatable
    @DefaultNull
    @Nullable
    private String legalAddress;

    /** Whether the user stands for a franchise connection group (its author or one of its suppliers). */
    @DefaultBool(false)
    private boolean representsFranchiseConnectionGroup;

    /** Id of the store or department of the counterpart server that the supplier stands for. */
    @DefaultNull
    @Nullable
    private Guid representedFranchiseOuterEntityId;

    /**
     * Kind of the counterpart entity that representedFranchiseOuterEntityId points to. The id and
     * the kind are set by separate setters, each with its own updating() and update() pair.
     */
    @DefaultNull
    @Nullable
    private FranchiseOuterEntityType representedFranchiseOuterEntityType;

    /** Подразделения, за которые пользователь отвечает; null — за все. */
    @Updatable
    @DefaultNull
    @Nullable
    private Set<DepartmentEntity> responsibilityDepartments;

    /** Поставщик, который представляет склад корпорации (внутренний поставщик). */
    @Updatable
    @DefaultBool(false)
    private boolean representsStore;

    /**
     * No-argument constructor for loading: every field keeps its declared default, and ediSystem
     * is not looked up here.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected User() {
    }

    /**
     * A user with the id and nothing else set; it is not saved.
     */
    public User(Guid id) {
        // The name is the empty string and the other fields keep their defaults, except ediSystem,
        // which is still looked up because it is marked not null.
        super(id, "");
        // Both public constructors fetch the predefined unspecified EDI system from the entity
        // manager, so RestoServiceLocator must be able to supply an EntityManager when a user is
        // built.
        this.ediSystem = RestoServiceLocator.get(EntityManager.class).get(EdiSystem.class,
                PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId());
    }

    /**
     * The kind flags are taken exactly as passed, so a user can be created as, for example, both
     * supplier and employee.
     */
    public User(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable Role mainRole, @Nullable String code,
                @Nullable Card authCard, boolean supplier, boolean client, boolean employee, boolean system) {
        super(id, name);
        this.mainRole = mainRole;
        this.code = code;
        this.authCard = authCard;
        this.supplier = supplier;
        this.client = client;
        this.employee = employee;
        this.system = system;
        // orders go through no EDI system until one is chosen for the user
        this.ediSystem = RestoServiceLocator.get(EntityManager.class).get(EdiSystem.class,
                PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId());
        // Saved last, after every field including ediSystem is set, so the stored record has them;
        // login, roles, departments and the rest keep their defaults.
        save();
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public void setCode(@Nullable String code) {
        updating();
        this.code = code;
        update();
    }

    @Nullable
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(@Nullable String loginName) {
        updating();
        this.loginName = loginName;
        update();
    }

    /** Логин пользователя, а если он не задан, его код. */
    @Nullable
    public String getLoginNameOrCode() {
        // An empty login counts as unset: loginName "" with code "42" gives "42", and if both are
        // null the result is null.
        return loginName != null && !loginName.isEmpty() ? loginName : code;
    }

    @Nullable
    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(@Nullable String passwordHash) {
        updating();
        this.passwordHash = passwordHash;
        update();
    }

    @Nullable
    public Role getMainRole() {
        return mainRole;
    }

    /** Name of the main role, empty when there is none. */
    @org.jetbrains.annotations.NotNull
    public String getMainRoleName() {
        // Returning the empty string for no role keeps GROUPED_COMPARATOR free of nulls and sorts
        // role-less users first, since "" precedes every other name in
        // String.CASE_INSENSITIVE_ORDER; case is ignored, so "Admin" comes before "cook".
        return mainRole == null ? "" : mainRole.getName();
    }

    public boolean isSupplier() {
        return supplier;
    }

    public boolean isClient() {
        return client;
    }

    @Nullable
    public BigDecimal getAdvance() {
        return advance;
    }

    /** Подразделения, в которых пользователь работает или которые снабжает. */
    @org.jetbrains.annotations.NotNull
    public Set<DepartmentEntity> getAssignedToDepartments() {
        // Returns the live set, so callers who change it do so without the updating() and update()
        // calls that the setters make.
        return departments;
    }

    @Nullable
    public Set<DepartmentEntity> getResponsibilityDepartments() {
        // Null means all departments, and isAssignedToDepartments also reads null that way, so
        // this result can be passed to it directly.
        return responsibilityDepartments;
    }

    public boolean isRepresentsStore() {
        return representsStore;
    }

    @Nullable
    public String getCompany() {
        return company;
    }

    public boolean isAssignedToDepartment(@org.jetbrains.annotations.NotNull DepartmentEntity department) {
        return departments.contains(department);
    }

    /** Whether the user is assigned to any of the departments; true for null (all departments). */
    public boolean isAssignedToDepartments(@Nullable Collection<DepartmentEntity> departments) {
        // Null stands for all departments, so every user matches; an empty collection matches
        // nobody and gives false.
        if (departments == null) {
            return true;
        }
        // Stops at the first department the user is assigned to: with {A, B} and only B assigned,
        // A is checked first and B then returns true.
        for (DepartmentEntity department : departments) {
            if (isAssignedToDepartment(department)) {
                return true;
            }
        }
        return false;
    }

    /** The legal entity of the first of the user's departments that belongs to one; null if none does. */
    @Nullable
    public JurPerson evaluateJurPerson() {
        // departments is a HashSet, so when several departments have a legal entity, its iteration
        // order rather than the order of adding decides which one is returned; deleted departments
        // are skipped.
        for (DepartmentEntity department : departments) {
            if (!department.isDeleted() && department.getJurPerson() != null) {
                return department.getJurPerson();
            }
        }
        return null;
    }

    public boolean isEmployee() {
        return employee;
    }

    /**
     * Право есть, если его разрешает сам пользователь, его основная или любая из дополнительных ролей.
     */
    public boolean hasPermission(@org.jetbrains.annotations.NotNull Permission permission) {
        // Only an explicit ALLOW in the user's own map grants the permission at once. A missing
        // entry or any other state falls through to the roles, so a user whose own state is not
        // ALLOW still gets the permission when the main role allows it.
        if (permissions.get(permission) == PermissionState.ALLOW) {
            return true;
        }
        // A deleted role, main or extra, grants nothing even if it still allows the permission.
        if (mainRole != null && !mainRole.isDeleted() && mainRole.isAllowed(permission)) {
            return true;
        }
        for (Role role : roles) {
            if (!role.isDeleted() && role.isAllowed(permission)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Card getAuthCard() {
        return authCard;
    }

    public void setAuthCard(@Nullable Card authCard) {
        updating();
        this.authCard = authCard;
        update();
    }

    /** Системный пользователь; удалить его нельзя. */
    public boolean isSystem() {
        return system;
    }

    public boolean isPluginUser() {
        return pluginUser;
    }

    /** The roles of the employee besides the main one; the live set. */
    @org.jetbrains.annotations.NotNull
    public Set<Role> getRoles() {
        return roles;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getNote() {
        return note;
    }

    @Nullable
    public String getPin() {
        return pin;
    }

    public void setPin(@Nullable String pin) {
        updating();
        this.pin = pin;
        update();
    }

    @Nullable
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(@Nullable String firstName) {
        updating();
        this.firstName = firstName;
        update();
    }

    @Nullable
    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(@Nullable String middleName) {
        updating();
        this.middleName = middleName;
        update();
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    public void setLastName(@Nullable String lastName) {
        updating();
        this.lastName = lastName;
        update();
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    public void setAddress(@Nullable String address) {
        updating();
        this.address = address;
        update();
    }

    @Nullable
    public PassportInfo getPassportInfo() {
        return passportInfo;
    }

    public void setPassportInfo(@Nullable PassportInfo passportInfo) {
        updating();
        this.passportInfo = passportInfo;
        update();
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    public void setPhone(@Nullable String phone) {
        updating();
        this.phone = phone;
        update();
    }

    @Nullable
    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(@Nullable String cellPhone) {
        updating();
        this.cellPhone = cellPhone;
        update();
    }

    @Nullable
    public Gender getGender() {
        return gender;
    }

    public void setGender(@Nullable Gender gender) {
        updating();
        this.gender = gender;
        update();
    }

    @Nullable
    public DateInfo getBirthday() {
        return birthday;
    }

    public void setBirthday(@Nullable DateInfo birthday) {
        updating();
        this.birthday = birthday;
        update();
    }

    @Nullable
    public String getGln() {
        return gln;
    }

    @org.jetbrains.annotations.NotNull
    public EdiSystem getEdiSystem() {
        return ediSystem;
    }

    @Nullable
    public Integer getPaymentDelayDays() {
        return paymentDelayDays;
    }

    @Override
    protected String toStringOverride() {
        // With the name Ann and no login, this gives the default text followed by {name='Ann',
        // login='null'}, because String.format prints a null as the word null.
        return String.format("%s {name='%s', login='%s'}", defaultToString(this), getName(), loginName);
    }

    public void setSupplier(boolean supplier) {
        updating();
        this.supplier = supplier;
        update();
    }

    public void setSupplierType(@Nullable SupplierType supplierType) {
        updating();
        this.supplierType = supplierType;
        update();
    }

    public void setUsePriceList(boolean usePriceList) {
        updating();
        this.usePriceList = usePriceList;
        update();
    }

    public void setSystem(boolean system) {
        updating();
        this.system = system;
        update();
    }

    public void setCompany(@Nullable String company) {
        updating();
        this.company = company;
        update();
    }

    /** ИНН. */
    @Nullable
    public String getTaxpayerIdNumber() {
        return taxpayerIdNumber;
    }

    /** КПП. */
    @Nullable
    public String getAccountingReasonCode() {
        return accountingReasonCode;
    }

    public void setTaxpayerIdNumber(@Nullable String taxpayerIdNumber) {
        updating();
        this.taxpayerIdNumber = taxpayerIdNumber;
        update();
    }

    public void setAccountingReasonCode(@Nullable String accountingReasonCode) {
        updating();
        this.accountingReasonCode = accountingReasonCode;
        update();
    }

    public void setBusinessClassificationCode(@Nullable String businessClassificationCode) {
        updating();
        this.businessClassificationCode = businessClassificationCode;
        update();
    }

    public void setEconomicActivityClassificationCode(@Nullable String economicActivityClassificationCode) {
        updating();
        this.economicActivityClassificationCode = economicActivityClassificationCode;
        update();
    }

    public void setBank(@Nullable String bank) {
        updating();
        this.bank = bank;
        update();
    }

    public void setBik(@Nullable String bik) {
        updating();
        this.bik = bik;
        update();
    }

    public void setCorrespondentAccount(@Nullable String correspondentAccount) {
        updating();
        this.correspondentAccount = correspondentAccount;
        update();
    }

    public void setSettlementAccount(@Nullable String settlementAccount) {
        updating();
        this.settlementAccount = settlementAccount;
        update();
    }

    public void setLegalAddress(@Nullable String legalAddress) {
        updating();
        this.legalAddress = legalAddress;
        update();
    }

    public boolean isRepresentsFranchiseConnectionGroup() {
        return representsFranchiseConnectionGroup;
    }

    public void setRepresentsFranchiseConnectionGroup(boolean representsFranchiseConnectionGroup) {
        // Like every setter here, it wraps the change in updating() and update(), although the
        // field is not marked @Updatable.
        updating();
        this.representsFranchiseConnectionGroup = representsFranchiseConnectionGroup;
        update();
    }

    @Nullable
    public Guid getRepresentedFranchiseOuterEntityId() {
        return representedFranchiseOuterEntityId;
    }

    public void setRepresentedFranchiseOuterEntityId(@Nullable Guid representedFranchiseOuterEntityId) {
        updating();
        this.representedFranchiseOuterEntityId = representedFranchiseOuterEntityId;
        update();
    }

    public void setRepresentedFranchiseOuterEntityType(@Nullable FranchiseOuterEntityType representedFranchiseOuterEntityType) {
        updating();
        this.representedFranchiseOuterEntityType = representedFranchiseOuterEntityType;
        update();
    }

    public void setClient(boolean client) {
        updating();
        this.client = client;
        update();
    }

    public void setEmployee(boolean employee) {
        updating();
        this.employee = employee;
        update();
    }

    /**
     * Sets the main role that an outside system gives the user (null: none); the role is added to
     * the user's roles.
     */
    public void setRoleExternal(@Nullable Role role) {
        // Setting null clears only the main role. Roles added to roles by earlier calls stay
        // there, including the old main role when a new one replaces it.
        updating();
        this.mainRole = role;
        if (role != null) {
            roles.add(role);
        }
        update();
    }

    /** Legal address of a supplier. */
    @Nullable
    public String getLegalAddress() {
        return legalAddress;
    }

    /** The user is the administrator of the cafe. */
    public boolean isAdministrator() {
        // Matches by id rather than by reference, so another instance loaded for the same user
        // still counts; with no administrator set, the answer is false.
        User administrator = CafeSetup.getCafe().getAdministrator();
        return administrator != null && administrator.getId().equals(getId());
    }
}
