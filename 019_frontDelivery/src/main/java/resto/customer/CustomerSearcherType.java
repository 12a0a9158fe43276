package resto.customer;

/**
 * Why a customer is searched for, which decides how: for an order from outside, for the details of
 * a paying organization, for the customers that the cloud service sends, for a file import.
 */
public enum CustomerSearcherType {
    ORDER_REQUEST,
    CUSTOMERS_COUNTERAGENT,
    CUSTOMERS_IMPORT,
    /**
     * Import from a file, as opposed to the cloud service's customers.
     */
    CSV_IMPORT
}
