/*
 * After entities load, gives each department without a restaurant section a new section with a
 * fresh Guid, named after the department. Departments that already have a section are skipped, so
 * a second run adds nothing.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.chain.corporation.Department;
import resto.config.RestaurantSection;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.upgrade.OldUpgradeScript;

public class AddRestaurantSectionToDepartmentUpgrade extends OldUpgradeScript {
	
	@Override
	public void afterLoadEntites() {
		final EntityManager em = RestoServiceLocator.get(EntityManager.class);

		for (Department department : em.getAll(Department.class)) {
			if (department.getSection() != null) {
				continue;
			}
			RestaurantSection section = new RestaurantSection(Guid.next(), department.getName(), null);

			// A deleted department gets a section that is also marked deleted, so the two keep the
			// same status.
			if(department.isDeleted()) {
				section.markDeleted();
			}

			department.setSection(section);

			log().info("Added RestaurantSection to department " + department.getName() + " with status: " + (department.isDeleted() ? "deleted" : "not deleted"));
		}
	}

	@NotNull
	@Override
	public String getId() {
		return "AddRestaurantSectionToDepartmentUpgrade";
	}
}
