/*
 * After entities load, swaps the driver of each fast-food group's cash register from PrimFRDriver
 * to a new CashServerDriver and saves the register.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.config.Group;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.upgrade.OldUpgradeScript;
import resto.devices.CashRegister;
import resto.front.print.CashServerDriver;
import resto.front.print.PrimFRDriver;
import resto.utils.reflect.ReflectionUtil;

public class FixFrontNetCashRegisterDriver extends OldUpgradeScript {

    @Override
    public void afterLoadEntites() {
        for (Group g : RestoServiceLocator.get(EntityManager.class).getAll(Group.class)) {
            CashRegister cr = g.getCashRegister();
            // Groups without a register, or not in fast-food mode, are skipped.
            if (g.isFastFoodMode() && cr != null && cr.getDriver() instanceof PrimFRDriver) {
                try {
                    // The driver field is written by reflection. Any exception is logged with the
                    // register id, and the loop goes on to the remaining groups.
                    ReflectionUtil.setFieldByReflection(cr, "driver", new CashServerDriver());
                    cr.update();
                } catch (Exception e) {
                    log().error.format(e, "Error change driver for cash register %s", cr.getId());
                }
            }
        }
    }

    @Override
    @NotNull
    public String getId() {
        return "FixFrontNetCashRegisterDriver";
    }
}
