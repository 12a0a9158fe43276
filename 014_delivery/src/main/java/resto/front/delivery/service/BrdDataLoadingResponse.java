package resto.front.delivery.service;

import com.google.common.collect.Lists;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.front.address.Street;
import resto.front.customer.Customer;

/**
 * The customers and streets that changed since the revisions of a request.
 */
@DataClass
public class BrdDataLoadingResponse {

    /**
     * Start empty and are filled in place; there are no setters for them.
     */
    @NotNull private final Collection<Customer> customers = Lists.newArrayList();
    @NotNull private final Collection<Street> streets = Lists.newArrayList();
    @Nullable private Long customersLocalRevision;
    /**
     * Stays null when the matching revision was not asked for, even if the request gave a local
     * revision.
     */
    @Nullable private Long streetsLocalRevision;

    @NotNull
    public Collection<Customer> getCustomers() {
        return customers;
    }

    @NotNull
    public Collection<Street> getStreets() {
        return streets;
    }

    /** The request's customers local revision, handed back; null when it gave none. */
    @Nullable
    public Long getCustomersLocalRevision() {
        return customersLocalRevision;
    }

    /**
     * Package-private, so only code of this package can set it.
     */
    void setCustomersLocalRevision(@Nullable Long customersLocalRevision) {
        this.customersLocalRevision = customersLocalRevision;
    }

    /** The request's streets local revision, handed back; null when it gave none. */
    @Nullable
    public Long getStreetsLocalRevision() {
        return streetsLocalRevision;
    }

    void setStreetsLocalRevision(@Nullable Long streetsLocalRevision) {
        this.streetsLocalRevision = streetsLocalRevision;
    }
}
