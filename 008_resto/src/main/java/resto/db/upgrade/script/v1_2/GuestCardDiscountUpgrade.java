/*
 * After entities are loaded, grants CAN_INCREASE_AND_DISCOUNT_BY_GUEST_CARD with state ALLOW to
 * each role whose code is MN1.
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

public class GuestCardDiscountUpgrade extends OldUpgradeScript {

    public void afterLoadEntites() {
        for (Role role : RestoServiceLocator.get(EntityManager.class).getAll(Role.class)) {
            // Comparing from the constant side means a role with a null code is simply skipped.
            if ("MN1".equals(role.getCode())) {
                Map<Permission, PermissionState> m = new HashMap<Permission, PermissionState>();
                m.put(Permission.CAN_INCREASE_AND_DISCOUNT_BY_GUEST_CARD, PermissionState.ALLOW);
                role.addPermissions(m);
            }
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "GuestCardDiscountUpgrade";
    }
}
