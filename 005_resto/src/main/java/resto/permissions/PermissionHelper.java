package resto.permissions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.store.recompute.StoreSessionTemplateImpl;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.Departmentable;
import resto.chain.corporation.MultiDepartmentable;
import resto.front.User;
import resto.localization.generated.RestoServerErrors;

/**
 * Checks of the current user's rights in service methods.
 */
public class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * Fails unless the user of the current session has the permission. Work in a store session that
     * checks no permissions (the server's own work, not a user's call) is not checked.
     */
    public static void checkPermission(@NotNull Permission permission) {
        final StoreSessionTemplateImpl storeSession = StoreSessionTemplateImpl.current();
        // With no store session the checks apply; only a session that turns them off skips them.
        if (storeSession != null && !storeSession.isCheckPermissions()) {
            return;
        }
        final User user = TerminalSessionImpl.getUserSafe();
        // No signed-in user gets a different error than a user without the right.
        if (user == null) {
            throw DisplayableException.error(RestoServerErrors.Permission_Denied_Unauthorized, permission.getCode());
        }
        if (!TerminalSessionImpl.checkPermission(permission)) {
            throw DisplayableException.error(RestoServerErrors.Permission_denied, permission.getCode());
        }
    }

    /**
     * Fails unless the current user has all the permissions and may see the departments (all
     * departments for a null set) and the single department, if one is given. A user without
     * department limits may see every department.
     */
    public static void checkResponsibilityAndPermissions(@NotNull Set<Permission> permissions,
                                                         @Nullable Set<DepartmentEntity> departments,
                                                         @Nullable DepartmentEntity department) {
        // Permissions come first, so a missing right fails before any department check.
        for (Permission permission : permissions) {
            checkPermission(permission);
        }
        final User user = TerminalSessionImpl.getUserSafe();
        // Either department set being null means the user has no department limits.
        if (user == null || user.getAssignedToDepartments() == null || user.getResponsibilityDepartments() == null) {
            return;
        }
        final Set<DepartmentEntity> allowed = new HashSet<>(user.getAssignedToDepartments());
        allowed.addAll(user.getResponsibilityDepartments());
        // Asking for all departments needs an unlimited user; a limited one fails here, whatever
        // he may see.
        if (departments == null) {
            throw DisplayableException.error(RestoServerErrors.Permission_denied_departments_all);
        }
        // Works on a copy, so removing the allowed ones leaves the caller's set untouched.
        final Set<DepartmentEntity> requested = new HashSet<>(departments);
        if (department != null) {
            requested.add(department);
        }
        // What remains is what the user may not see: requested {A, B} with allowed {A} leaves {B},
        // named in the error.
        requested.removeAll(allowed);
        if (!requested.isEmpty()) {
            throw DisplayableException.error(RestoServerErrors.Permission_denied_departments_list,
                    String.join(", ", getNames(requested)));
        }
    }

    /** Names of the departments. */
    @NotNull
    public static Collection<String> getNames(@NotNull Collection<? extends DepartmentEntity> departments) {
        // Keeps the order of the collection; duplicate names stay.
        return departments.stream().map(DepartmentEntity::getName).collect(Collectors.toList());
    }

    /**
     * The entities of the departments the current user may see: departments he is assigned to or
     * responsible for, and the entities of those departments (or of no department). A user without
     * such limits, or a call without a user, sees all.
     */
    @NotNull
    public static <E> Collection<E> filterDepartmentEntities(@NotNull Collection<E> entities) {
        final User user = TerminalSessionImpl.getUserSafe();
        if (user == null || user.getAssignedToDepartments() == null || user.getResponsibilityDepartments() == null) {
            // An unlimited user gets the same collection back, not a filtered copy.
            return entities;
        }
        final Set<DepartmentEntity> allowed = new HashSet<>(user.getAssignedToDepartments());
        allowed.addAll(user.getResponsibilityDepartments());
        // Otherwise a new list is returned, even when a set was passed in.
        return entities.stream().filter(entity -> isAllowed(entity, allowed)).collect(Collectors.toList());
    }

    private static boolean isAllowed(@Nullable Object entity, @NotNull Set<DepartmentEntity> allowed) {
        // A department itself is visible only when it is allowed.
        if (entity instanceof DepartmentEntity) {
            return allowed.contains(entity);
        }
        if (entity instanceof Departmentable) {
            DepartmentEntity department = ((Departmentable) entity).getDepartment();
            // An entity of no department is visible to every user.
            return department == null || allowed.contains(department);
        }
        if (entity instanceof MultiDepartmentable) {
            Set<DepartmentEntity> departments = ((MultiDepartmentable) entity).getDepartments();
            // One allowed department is enough; a null set shows the entity, an empty set hides
            // it.
            return departments == null || departments.stream().anyMatch(allowed::contains);
        }
        // Entities not tied to departments are never filtered out.
        return true;
    }
}
