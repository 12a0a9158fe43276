/*
 * Removes the CAN_STORN_CLOSED_ORDERS_AGAIN permission from each permission owner entity the base
 * class passes to updatePermissionOwners.
 */
package resto.db.upgrade.script.v9_1;

import java.util.Collection;

import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.script.PermissionUpgradeScript;

public class DeleteStornClosedOrdersAgainPermissionUpgrade extends PermissionUpgradeScript {

    @Override
    protected void updatePermissionOwners(Collection<XMLEntity> entities) {
        removePermission(entities, "CAN_STORN_CLOSED_ORDERS_AGAIN");
    }

}
