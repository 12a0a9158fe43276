/*
 * After entities load, creates the default attendance types through RmsDbSetup, but only when the
 * database holds none. Even one existing type stops the whole default set from being added.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.back.employees.AttendanceType;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.dbsetup.RmsDbSetup;
import resto.db.upgrade.OldUpgradeScript;

public class CreateAttendanceTypeUpgrade extends OldUpgradeScript{
	@NotNull
	@Override
	public String getId() {
		return "CreateAttendanceTypeUpgrade";
	}

    @Override
    public void afterLoadEntites() {
		EntityManager em = RestoServiceLocator.get(EntityManager.class);
		if(em.getAll(AttendanceType.class).isEmpty()){
			RmsDbSetup dbSetup = new RmsDbSetup();
			dbSetup.createAttedanceTypes();
		}
	}
}
