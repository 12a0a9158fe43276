package resto.front.customer.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

    /**
     * A path into the embedded BlackListInfo; it must match its field name. A customer with null
     * black-list info does not match true.
     */
    private static final Property<Boolean> IN_BLACK_LIST = new Property<>("blackListInfo.inBlackList");
    /**
     * A path into the embedded CustomerIikoNetInfo; it must match its field name.
     */
    private static final Property<Guid> IIKO_NET_ID = new Property<>("iikoBizInfo.iikoNetId");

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
        // The revision comparison is strict, so passing the last revision already read returns
        // only later changes.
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
     * The customers with the phone number, deleted ones only if asked, at most maxResults if given.
     */
    @NotNull
    public List<Customer> getCustomersByPhone(@NotNull String phoneNumber, boolean includeDeleted, @Nullable Integer maxResults) {
        List<Customer> result = new ArrayList<>();
        // All customers, deleted ones too, are read and filtered here, so the result order follows
        // that collection.
        for (Customer customer : getAllCustomers(-1)) {
            // The limit is checked before each customer, so maxResults 0 or below gives an empty
            // list.
            if (maxResults != null && result.size() >= maxResults) {
                break;
            }
            if ((includeDeleted || !customer.isDeleted()) && customer.containsPhone(phoneNumber)) {
                result.add(customer);
            }
        }
        return result;
    }

    /** The customers bound to the customer of the cloud service with the id. */
    @NotNull
    public Collection<Customer> getAllCustomersByIikoNetId(@NotNull Guid iikoNetId) {
        return TypedCriteria.forClass(Customer.class).add(IIKO_NET_ID.isEqualTo(iikoNetId)).list();
    }

    /** Unbinds all customers from the customers of the cloud service. */
    public void resetBindings() {
        // Each customer is merged and flushed in turn.
        for (Customer customer : TypedCriteria.forClass(Customer.class).add(IIKO_NET_ID.isNotNull()).list()) {
            customer.setIikoBizInfo(null);
            saveOrUpdateCustomer(customer);
        }
    }

    /**
     * Stores the customer as given, new or changed, and writes it at once, so that orders saved
     * later in the session can refer to it.
     */
    public void saveOrUpdateCustomer(@NotNull Customer customer) {
        // Merge copies the state onto the session's instance. The argument itself does not become
        // managed, so later changes to it are not saved without another call.
        HibernateSession.get().merge(customer);
        // This writes to the database now rather than at commit.
        HibernateSession.flush();
    }

    /** Same as {@link #saveOrUpdateCustomer}: the stored customer takes the given one's state. */
    public void mergeCustomer(@NotNull Customer customer) {
        saveOrUpdateCustomer(customer);
    }
}
