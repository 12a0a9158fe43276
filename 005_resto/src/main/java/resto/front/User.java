package resto.front;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.edi.systems.EdiSystem;
import resto.front.card.Card;
import resto.permissions.Permission;
import resto.utils.DateInfo;

/**
 * Пользователь: сотрудник, поставщик, гость или системный пользователь.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class User extends PersistedEntity {

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String name = "";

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

    @Updatable
    @DefaultNull
    @Nullable
    private Role mainRole;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<Role> roles = new HashSet<>();

    @Updatable
    @DefaultNull
    @Nullable
    private Card authCard;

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

    @ConstructorWithoutArgs(publicInSharp = true)
    protected User() {
    }

    public User(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable Role mainRole, @Nullable String code,
                @Nullable Card authCard, boolean supplier, boolean client, boolean employee, boolean system) {
        super(id);
        this.name = name;
        this.mainRole = mainRole;
        this.code = code;
        this.authCard = authCard;
        this.supplier = supplier;
        this.client = client;
        this.employee = employee;
        this.system = system;
        save();
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getCode() {
        return code;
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

    public boolean isEmployee() {
        return employee;
    }

    /**
     * Право есть, если его разрешает основная или любая из дополнительных ролей пользователя.
     */
    public boolean hasPermission(@org.jetbrains.annotations.NotNull Permission permission) {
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

    public void setNameLocal(@org.jetbrains.annotations.NotNull String name) {
        updating();
        this.name = name;
        update();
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
        return String.format("%s {name='%s', login='%s'}", defaultToString(this), name, loginName);
    }
}
