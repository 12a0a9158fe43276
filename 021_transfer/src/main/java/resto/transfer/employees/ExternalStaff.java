package resto.transfer.employees;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.chain.corporation.Department;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.front.Role;
import resto.front.User;
import resto.transfer.ExportContext;
import resto.transfer.ExternalDepartment;

/**
 * The staff of the server in the exchange format: its departments, roles and users, as the import
 * of users takes them.
 */
@DataClass
public class ExternalStaff {
    /**
     * The lists start empty. A staff made by the no-argument constructor stays empty.
     */
    private List<ExternalDepartment> departments = Lists.newArrayList();
    private List<ExternalRole> roles = Lists.newArrayList();
    private List<ExternalUser> users = Lists.newArrayList();

    protected ExternalStaff() {
    }

    /** The departments, roles and users that are not deleted. */
    @NotNull
    public static ExternalStaff toExternal(@NotNull ExportContext mapping) {
        ExternalStaff staff = new ExternalStaff();
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Only entities that are not deleted are included. The context gives each entity its
        // external key.
        for (Department department : em.getAllNotDeletedCopy(Department.class)) {
            staff.departments.add(ExternalDepartment.toExternal(department, mapping));
        }
        for (Role role : em.getAllNotDeletedCopy(Role.class)) {
            staff.roles.add(ExternalRole.toExternal(role, mapping));
        }
        for (User user : em.getAllNotDeletedCopy(User.class)) {
            // System users are left out. Departments and roles are not filtered further.
            if (!user.isSystem()) {
                staff.users.add(ExternalUser.toExternal(user, mapping));
            }
        }
        return staff;
    }
}
