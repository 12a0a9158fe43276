package resto.db.upgrade.script.v9_0;

import com.google.common.collect.Lists;

import java.util.Collection;

import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.script.PermissionUpgradeScript;

/**
 * Апгрейд системы прав пользователей. Обновляет права пользователей/групп,
 * выдавая им новое право: "CAN_PRINT_BILL" - печатать чек.
 */
@SuppressWarnings("unused")
public class AddPermissionPrintBillUpgrade extends PermissionUpgradeScript {

    @Override
    protected void updatePermissionOwners(Collection<XMLEntity> permissionOwners) {
        // Grants CAN_PRINT_BILL as ALLOW to every permission owner passed in by the base class.
        addPermissions(permissionOwners, Lists.newArrayList("CAN_PRINT_BILL"), "ALLOW");
    }
}
