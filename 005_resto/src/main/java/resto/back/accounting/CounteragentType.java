package resto.back.accounting;

import resto.db.DataClass;

/**
 * Kind of counteragent an account is kept for (a supplier, an employee, a guest...). An account of
 * a general kind (NONE, COUNTERAGENT) may hold any of them.
 */
@DataClass
public enum CounteragentType {
    /** The account is not kept by counteragents. */
    NONE,
    /** Any counteragent. */
    COUNTERAGENT,
    /**
     * Any supplier; INTERNAL_SUPPLIER narrows it to a store of the corporation.
     */
    SUPPLIER,
    /** A supplier that is a store of the corporation. */
    INTERNAL_SUPPLIER,
    EMPLOYEE,
    CLIENT
}
