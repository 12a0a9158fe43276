package resto.franchise;

import resto.db.DataClass;

/**
 * Kind of the outer entity (of a counterpart server) that a supplier stands for.
 */
@DataClass
public enum FranchiseOuterEntityType {
    STORE,
    DEPARTMENT,
    CENTRAL_OFFICE,
    CENTRAL_STORE,
    MANUFACTURE
}
