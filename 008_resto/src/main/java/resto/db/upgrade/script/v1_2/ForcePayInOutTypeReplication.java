/*
 * After entities are loaded, calls update() on every PayInOutType obtained from the EntityManager,
 * without changing any field first.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.PayInOutType;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.upgrade.OldUpgradeScript;

public class ForcePayInOutTypeReplication extends OldUpgradeScript {

    public void afterLoadEntites() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (PayInOutType type : em.getAll(PayInOutType.class)) {
            type.update();
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "ForcePayInOutTypeReplication";
    }

}
