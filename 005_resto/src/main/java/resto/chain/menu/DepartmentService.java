package resto.chain.menu;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.chain.corporation.Department;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;

/**
 * The department this server works for: the one department that a restaurant's own server keeps.
 * A chain office keeps several and has none of its own.
 */
public class DepartmentService {

    private DepartmentService() {
    }

    /**
     * The server's department, or null when the server keeps none or several.
     */
    @Nullable
    public static Department getCurrentDepartmentUnsafe() {
        // Reads all departments on every call; deleted ones are left out before counting.
        List<Department> departments = RestoServiceLocator.get(EntityManager.class).getAll(Department.class).stream()
                .filter(department -> !department.isDeleted())
                .collect(Collectors.toList());
        // None or several live departments both give null, so a server with several never gets an
        // arbitrary one.
        return departments.size() == 1 ? departments.get(0) : null;
    }

    /**
     * The server's department; fails when the server keeps none or several.
     */
    @NotNull
    public static Department getCurrentDepartment() {
        Department department = getCurrentDepartmentUnsafe();
        if (department == null) {
            // Thrown both when the server has no live department and when it has several.
            throw RestoException.format("The server has no department of its own");
        }
        return department;
    }
}
