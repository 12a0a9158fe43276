package resto.front;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.permissions.Permission;
import resto.permissions.PermissionState;

/**
 * Роль сотрудника: набор прав.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Role extends PersistedEntity {

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Permission, PermissionState> permissions = new HashMap<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Role() {
    }

    /** Разрешено ли право этой ролью. */
    public boolean isAllowed(@org.jetbrains.annotations.NotNull Permission permission) {
        return permissions.get(permission) == PermissionState.ALLOW;
    }
}
