/*
 * After entities load, grants CAN_PROCESS_PREPAY as ALLOW to each role whose code is MN1 or CS1,
 * and leaves every other role untouched.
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

public class ProcessPrepayPermissionUpgrade extends OldUpgradeScript {

    public ProcessPrepayPermissionUpgrade() {
    }

    public void afterLoadEntites() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        for (Role role : em.getAll(Role.class)) {
            // The literal is the receiver of equals, so a role with a null code simply fails the
            // match. Each matching role gets its own single-entry map passed to addPermissions.
            if ("MN1".equals(role.getCode()) || "CS1".equals(role.getCode())) {
                Map<Permission, PermissionState> permissions = new HashMap<>();
                permissions.put(Permission.CAN_PROCESS_PREPAY, PermissionState.ALLOW);
                role.addPermissions(permissions);
            }
        }
    }

    @NotNull
    public String getId() {
        return "ProcessPrepayPermissionUpgrade";
    }
}
