/*
 * Pairs a duplicate group with its merged customer and the customers to delete, which is the plan
 * that applyMerge saves.
 */
package resto.delivery.services.customerDuplicateCleaner;

import java.util.Collection;

import resto.front.customer.Customer;

public class CustomerDuplicatesMergeInfo {

    private final CustomerDuplicatesInfo source;
    private final Customer mergeResult;
    /**
     * When built by the merge service, these are clones of every group member except the main one,
     * sorted by last order date from newest to oldest, with null dates last.
     */
    private final Collection<Customer> customersForDelete;

    public CustomerDuplicatesMergeInfo(CustomerDuplicatesInfo source, Customer mergeResult,
                                       Collection<Customer> customersForDelete) {
        this.source = source;
        this.mergeResult = mergeResult;
        this.customersForDelete = customersForDelete;
    }

    public CustomerDuplicatesInfo getSource() {
        return source;
    }

    /**
     * A clone of the main customer, with phones, addresses and emails merged and empty fields
     * filled in from the duplicates.
     */
    public Customer getMergeResult() {
        return mergeResult;
    }
    public Collection<Customer> getCustomersForDelete() {
        return customersForDelete;
    }

}
