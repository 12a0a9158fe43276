package resto.front.customer.dao;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.Property;
import resto.db.hibernate.TypedCriteria;
import resto.front.customer.Customer;

/**
 * Customers in the database, read and written in the Hibernate session of the current thread.
 */
public class CustomerDao {

    private static final Property<Boolean> IN_BLACK_LIST = new Property<>("blackListInfo.inBlackList");

    /** The customer with the id; fails when there is none. */
    @NotNull
    public Customer getCustomerById(@NotNull Guid id) {
        return HibernateUtil.fetchByIdStrict(Customer.class, id);
    }

    @Nullable
    public Customer getCustomerByIdNullable(@NotNull Guid id) {
        return HibernateUtil.getById(Customer.class, id);
    }

    /** Customers changed after the revision (all of them for -1), deleted ones too. */
    @NotNull
    public Collection<Customer> getAllCustomers(int revision) {
        return HibernateUtil.getAllByRevision(Customer.class, revision);
    }

    /** Customers changed after the revision that are not deleted. */
    @NotNull
    public Collection<Customer> getAllNotDeletedCustomers(int revision) {
        return TypedCriteria.forClass(Customer.class)
                .add(CachedEntity.REVISION_PROPERTY.greaterThan(revision))
                .add(Customer.DELETED.isEqualTo(false))
                .list();
    }

    /** Customers in the black list changed after the revision (all of them for -1) that are not deleted. */
    @NotNull
    public Collection<Customer> getAllNotDeletedCustomersInBlackList(int revision) {
        return TypedCriteria.forClass(Customer.class)
                .add(CachedEntity.REVISION_PROPERTY.greaterThan(revision))
                .add(Customer.DELETED.isEqualTo(false))
                .add(IN_BLACK_LIST.isEqualTo(true))
                .list();
    }

    /**
     * Stores the customer as given, new or changed, and writes it at once, so that orders saved
     * later in the session can refer to it.
     */
    public void saveOrUpdateCustomer(@NotNull Customer customer) {
        HibernateSession.get().merge(customer);
        HibernateSession.flush();
    }

    /** Same as {@link #saveOrUpdateCustomer}: the stored customer takes the given one's state. */
    public void mergeCustomer(@NotNull Customer customer) {
        saveOrUpdateCustomer(customer);
    }
}
