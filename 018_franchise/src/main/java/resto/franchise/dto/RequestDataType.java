/*
 * Two request data kinds, NOMENCLATURE and SALES, with no further state.
 */
package resto.franchise.dto;

public enum RequestDataType {
    NOMENCLATURE,
    SALES
}
