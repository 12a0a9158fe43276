package resto.customer;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.front.customer.Customer;
import resto.front.customer.CustomerOrganizationDetailsInfo;
import resto.front.customer.dao.CustomerDao;

/**
 * Finds the customer of the server that a customer sent from outside is: by the details of the
 * organization it stands for (when searching for a paying organization), else by its id (as the id
 * of the server's customer, or as the id in the cloud service that a customer is bound to), else by
 * its phone numbers (the one with the same name when several have the phone). Deleted customers are
 * found only if asked. Runs in the Hibernate session of the current thread.
 */
public class CustomerSearcher {

    @NotNull
    private final CustomerDao customerDao;

    public CustomerSearcher(@NotNull CustomerDao customerDao) {
        this.customerDao = customerDao;
    }

    @Nullable
    public Customer searchCustomer(@NotNull CustomerDto customer, @NotNull CustomerSearcherType type) {
        return searchCustomer(customer, type, null);
    }

    /**
     * @param maxResults at most how many customers with the phone are looked at; null: all
     */
    @Nullable
    public Customer searchCustomer(@NotNull CustomerDto customer, @NotNull CustomerSearcherType type, @Nullable Integer maxResults) {
        // Tries the id and the main phone first. Deleted customers are never found through this
        // method, because it always passes false.
        Customer found = searchCustomer(customer.getPhone(), customer.getId(), customer.getName(), customer.getSurName(),
                customer.getEmail(), customer.getCardNumber(), false, null, type, maxResults);
        // Tries the external id as an id only. The phone is null here, so the phone search already
        // done is not repeated.
        if (found == null && customer.getExternalId() != null) {
            found = searchCustomer(null, customer.getExternalId(), customer.getName(), customer.getSurName(),
                    customer.getEmail(), customer.getCardNumber(), false, null, type, maxResults);
        }
        // Tries the additional phones in their order, without an id. The first phone that finds a
        // customer ends the loop.
        for (int i = 0; found == null && i < customer.getAdditionalPhones().size(); i++) {
            found = searchCustomer(customer.getAdditionalPhones().get(i).getPhone(), null, customer.getName(),
                    customer.getSurName(), customer.getEmail(), customer.getCardNumber(), false, null, type, maxResults);
        }
        return found;
    }

    /**
     * @param counteragentInfo the details of the organization that the customer stands for: the
     *                         customer with the same taxpayer code (and accounting reason code, when
     *                         given) is it
     */
    @Nullable
    public Customer searchCustomer(@Nullable String phone, @Nullable UUID id, @Nullable String name, @Nullable String surName,
                                   @Nullable String email, @Nullable String cardNumber, boolean searchDeleted,
                                   @Nullable CustomerOrganizationDetailsInfoDto counteragentInfo,
                                   @NotNull CustomerSearcherType type, @Nullable Integer maxResults) {
        if (counteragentInfo != null && counteragentInfo.getCode() != null) {
            // The organization match comes before the id and the phone. Of the candidates, the
            // first in the DAO's order wins.
            for (Customer candidate : customerDao.getAllCustomers(-1)) {
                final CustomerOrganizationDetailsInfo info = candidate.getCounteragentInfo();
                // An accounting reason code missing from the request matches any code.
                if ((searchDeleted || !candidate.isDeleted()) && info != null
                        && Objects.equals(info.getCode(), counteragentInfo.getCode())
                        && (counteragentInfo.getAccountingReasonCode() == null
                        || Objects.equals(info.getAccountingReasonCode(), counteragentInfo.getAccountingReasonCode()))) {
                    return candidate;
                }
            }
        }
        if (id != null) {
            // Tries the id first as the server's own id, then as the id that customers are bound
            // to. Deleted customers are skipped unless searchDeleted is set.
            final Customer byId = customerDao.getCustomerByIdNullable(Guid.fromUUID(id));
            if (byId != null && (searchDeleted || !byId.isDeleted())) {
                return byId;
            }
            for (Customer bound : customerDao.getAllCustomersByIikoNetId(Guid.fromUUID(id))) {
                if (searchDeleted || !bound.isDeleted()) {
                    return bound;
                }
            }
        }
        // With no phone, there is nothing left to search by.
        if (StringUtils.isBlank(phone)) {
            return null;
        }
        final List<Customer> withPhone = customerDao.getCustomersByPhone(phone, searchDeleted, maxResults);
        for (Customer candidate : withPhone) {
            // Names are compared trimmed and ignoring case. Two missing names count as equal, so a
            // nameless customer matches a nameless request.
            if (StringUtils.equalsIgnoreCase(StringUtils.trim(candidate.getName()), StringUtils.trim(name))) {
                return candidate;
            }
        }
        // With no name match, returns the first customer with the phone in the DAO's order, among
        // at most maxResults.
        return withPhone.isEmpty() ? null : withPhone.get(0);
    }
}
