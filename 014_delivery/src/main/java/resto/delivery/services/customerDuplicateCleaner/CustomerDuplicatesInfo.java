/*
 * Holds one group of customers found to be duplicates of each other, kept in the order they were
 * added.
 */
package resto.delivery.services.customerDuplicateCleaner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import resto.front.customer.Customer;

/**
 * Информация о дубликатах.
 */
public class CustomerDuplicatesInfo {

    /**
     * Package-private and mutable; getDuplicates returns this same list, so changes made by
     * callers show up here.
     */
    List<Customer> duplicates = new ArrayList<>();

    /**
     * Дубликаты клиента, включая его самого.
     */
    public Collection<Customer> getDuplicates() {
        return duplicates;
    }

    public void addDuplicate(Customer customer){
        duplicates.add(customer);
    }

}
