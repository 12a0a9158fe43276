package resto.chain.corporation;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Something that belongs to several departments; null stands for all of them.
 */
public interface MultiDepartmentable {

    /**
     * Null means all departments, so callers must not read null as an empty set.
     */
    @Nullable
    Set<DepartmentEntity> getDepartments();
}
