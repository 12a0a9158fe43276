package resto.chain.corporation;

/**
 * Entity that belongs to one department.
 */
public interface DepartmentableEntity extends Departmentable {
}
