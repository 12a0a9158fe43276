package resto.chain.corporation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The corporation, a legal person and a department under it: the whole tree of a restaurant that
 * is not in a chain.
 */
public class CorporatedHierarchy {

    @NotNull
    private final Corporation corporation;
    /**
     * Both jurPerson and department are null when no department exists; getRMSCorporatedHierarchy
     * passes nulls then.
     */
    @Nullable
    private final JurPerson jurPerson;
    @Nullable
    private final DepartmentEntity department;

    public CorporatedHierarchy(@NotNull Corporation corporation, @Nullable JurPerson jurPerson,
                               @Nullable DepartmentEntity department) {
        this.corporation = corporation;
        this.jurPerson = jurPerson;
        this.department = department;
    }

    @NotNull
    public Corporation getCorporation() {
        return corporation;
    }

    @Nullable
    public JurPerson getJurPerson() {
        return jurPerson;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    /** The hierarchy of the department: the corporation, the department's legal person and the department. */
    @NotNull
    public static CorporatedHierarchy newInstanceFor(@NotNull DepartmentEntity department) {
        // The corporation comes from CorporationService, not from the department's parents. The
        // legal person is the department's own and may be null.
        return new CorporatedHierarchy(CorporationService.getCorporation(), department.getJurPerson(), department);
    }
}
