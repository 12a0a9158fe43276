package resto.chain.corporation;

import org.jetbrains.annotations.Nullable;

/**
 * Something that belongs to one department (a store, a document...).
 */
public interface Departmentable {

    /**
     * Callers must handle null here.
     */
    @Nullable
    DepartmentEntity getDepartment();
}
