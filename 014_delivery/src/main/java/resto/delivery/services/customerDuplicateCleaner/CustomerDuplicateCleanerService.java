/*
 * Finds and merges duplicate customers. findDuplicates loads every non-deleted customer, lets the
 * searcher group them, and has the merge service build a plan for each group, all inside one
 * read-only session. applyMerge takes those plans and, in one revision-updating session, saves
 * each merged customer and then soft-deletes the others in its group.
 */
package resto.delivery.services.customerDuplicateCleaner;

import java.util.Collection;
import java.util.Date;

import resto.db.hibernate.HibernateSession;
import resto.front.customer.Customer;
import resto.front.customer.PersonalDataStatus;
import resto.front.customer.dao.CustomerDao;
import resto.rpc.UsesDB;

public class CustomerDuplicateCleanerService {

    /**
     * Both reads pass this same revision value, so the count covers the same set of customers that
     * the search scans.
     */
    private static final int FIRST_AVAILABLE_REVISION = 1;
    private CustomerDao customerDao;
    private CustomerDuplicatesSearcher duplicatesSearcher;
    private CustomerDuplicatesMergeService mergeService;

    /**
     * Package-private, so instances are created only from within this package.
     */
    CustomerDuplicateCleanerService(
            CustomerDao customerDao,
            CustomerDuplicatesSearcher duplicatesSearcher,
            CustomerDuplicatesMergeService mergeService) {
        this.customerDao = customerDao;
        this.duplicatesSearcher = duplicatesSearcher;
        this.mergeService = mergeService;
    }

    @UsesDB(requiresSync = false, write = false)
    public Collection<CustomerDuplicatesMergeInfo> findDuplicates(boolean ignoreCustomerName) {
        // Loading, searching and planning happen in a single execReadonly call, so all of them see
        // one consistent read.
        Collection<CustomerDuplicatesMergeInfo> result = HibernateSession.execReadonly(() -> {
            Collection<Customer> customers = customerDao.getAllNotDeletedCustomers(FIRST_AVAILABLE_REVISION);
            Collection<CustomerDuplicatesInfo> duplicatesInfoList = duplicatesSearcher.findDuplicates(customers, ignoreCustomerName);

            return mergeService.getMergeResults(duplicatesInfoList);
        });

        return result;
    }

    @UsesDB(requiresSync = false, write = false)
    public int getTotalCustomersCount() {
        // The count loads the full customer collection and takes its size.
        int result = HibernateSession.execReadonly(() -> customerDao.getAllNotDeletedCustomers(FIRST_AVAILABLE_REVISION).size());

        return result;
    }

    @UsesDB(requiresSync = false, write = true)
    public void applyMerge(Collection<CustomerDuplicatesMergeInfo> duplicatesMergeInfos, boolean isWithdrawPersonalDataConsent) {
        // All groups are written inside one execAndUpdateRevision call, not one call per group.
        HibernateSession.execAndUpdateRevision(() -> {
            for (CustomerDuplicatesMergeInfo mergeInfo : duplicatesMergeInfos) {
                // The merged customer is saved before its duplicates are marked deleted.
                customerDao.mergeCustomer(mergeInfo.getMergeResult());

                for (Customer customerForDelete : mergeInfo.getCustomersForDelete()) {
                    // Duplicates are only flagged as deleted and saved again; they are never
                    // removed.
                    customerForDelete.setDeleted(true);
                    // Withdrawing consent clears the loyalty info, the consent flag and dates, and
                    // all three notification flags on the deleted copy. Both processing dates are
                    // set to the current time.
                    if (isWithdrawPersonalDataConsent) {
                        customerForDelete.setIikoBizInfo(null);
                        customerForDelete.setPersonalDataConsent(false);
                        customerForDelete.setPersonalDataStatus(PersonalDataStatus.PROVIDED);
                        customerForDelete.setReceivesLoyaltySystemNotifications(false);
                        customerForDelete.setReceivesOrderStatusNotifications(false);
                        customerForDelete.setReceivesPromotionalNotifications(false);
                        customerForDelete.setConsentDateFrom(null);
                        customerForDelete.setConsentDateTo(null);
                        customerForDelete.setProcessingDateFrom(new Date());
                        customerForDelete.setProcessingDateTo(new Date());
                    }

                    customerDao.mergeCustomer(customerForDelete);
                }
            }
        });
    }

}
