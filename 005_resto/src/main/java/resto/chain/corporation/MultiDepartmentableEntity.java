package resto.chain.corporation;

/**
 * Entity that belongs to several departments.
 */
public interface MultiDepartmentableEntity extends MultiDepartmentable {

    /** Sets the departments of the entity; null stands for all of them. */
    void setDepartments(@org.jetbrains.annotations.Nullable java.util.Set<DepartmentEntity> departments);
}
