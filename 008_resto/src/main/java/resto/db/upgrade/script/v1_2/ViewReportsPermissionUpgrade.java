/*
 * After entities are loaded, grants CAN_VIEW_FRONT_REPORTS with state ALLOW to each role whose
 * code is MN1. Roles with other codes are left unchanged.
 */
package resto.db.upgrade.script.v1_2;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.Role;
import resto.permissions.Permission;
import resto.permissions.PermissionState;

/**
 * Даёт роли MN1 право просматривать фронтовые отчёты.
 */
public class ViewReportsPermissionUpgrade extends OldUpgradeScript {
    @Override
    public void afterLoadEntites() {
        for (final Role role : RestoServiceLocator.get(EntityManager.class).getAll(Role.class)) {
            // The literal is on the left, so a role with a null code simply does not match.
            if ("MN1".equals(role.getCode())) {
                final Map<Permission, PermissionState> permissions = new HashMap<>();
                permissions.put(Permission.CAN_VIEW_FRONT_REPORTS, PermissionState.ALLOW);
                // A fresh one-entry map is passed for each matching role, so several MN1 roles
                // each get the permission.
                role.addPermissions(permissions);
            }
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "ViewReportsPermissionUpgrade";
    }
}
