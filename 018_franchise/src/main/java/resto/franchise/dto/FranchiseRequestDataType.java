/*
 * Kinds of data a FranchiseRequestDataDto can request: nomenclature or sales.
 */
package resto.franchise.dto;

public enum FranchiseRequestDataType {
    NOMENCLATURE,
    SALES
}
