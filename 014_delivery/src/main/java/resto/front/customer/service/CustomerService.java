package resto.front.customer.service;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.front.customer.Customer;
import resto.front.customer.dao.CustomerDao;

/**
 * Keeps the customers of delivery orders.
 */
public class CustomerService {

    /**
     * Only static methods here; no instance is ever made.
     */
    private CustomerService() {
    }

    /** Stores the customer, new or changed, in the current Hibernate session. */
    public static void saveCustomer(@NotNull Customer customer) {
        // The DAO is looked up on every call rather than kept in a field.
        RestoServiceLocator.get(CustomerDao.class).saveOrUpdateCustomer(customer);
    }
}
