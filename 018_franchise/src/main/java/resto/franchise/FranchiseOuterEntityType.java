package resto.franchise;

/**
 * Kind of the outer entity (of a counterpart server) that a supplier stands for.
 */
public enum FranchiseOuterEntityType {
    STORE,
    DEPARTMENT,
    CENTRAL_OFFICE,
    CENTRAL_STORE,
    MANUFACTURE
}
