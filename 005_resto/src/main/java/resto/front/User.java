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
import resto.front.card.Card;
import resto.permissions.Permission;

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

    @Override
    protected String toStringOverride() {
        return String.format("%s {name='%s', login='%s'}", defaultToString(this), name, loginName);
    }
}
