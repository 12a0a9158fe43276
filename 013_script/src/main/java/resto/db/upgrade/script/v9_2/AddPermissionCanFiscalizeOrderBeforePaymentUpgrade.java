/*
 * Grants CAN_FISCALIZE_ORDER_BEFORE_PAYMENT to permission owners by passing CAN_AUTH_PAYMENT as
 * the basic permission, with a one-element set, to the base helper
 * addPermissionsByBasicPermission. getId returns a fixed identifier string.
 */
package resto.db.upgrade.script.v9_2;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.script.PermissionUpgradeScript;

public class AddPermissionCanFiscalizeOrderBeforePaymentUpgrade extends PermissionUpgradeScript {

    @Override
    protected void updatePermissionOwners(Collection<XMLEntity> entities) {
        addPermissionsByBasicPermission(entities, "CAN_AUTH_PAYMENT", Collections.singleton("CAN_FISCALIZE_ORDER_BEFORE_PAYMENT"));
    }

    @Override
    public @NotNull String getId() {
        return "AddPermissionCanFiscalizeOrderBeforePaymentUpgrade";
    }
}
