package resto.chain.corporation;

/**
 * Entity that belongs to several departments.
 */
public interface MultiDepartmentableEntity extends MultiDepartmentable {
}
