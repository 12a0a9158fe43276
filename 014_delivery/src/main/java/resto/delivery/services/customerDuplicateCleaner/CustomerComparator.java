/*
 * Decides whether two customers count as duplicates. Two nulls match, and a single null never
 * matches. Customers with the same id, compared case-insensitively, always match. Otherwise at
 * least one pair of their phones must be equal by the PhoneComparator. Unless names are ignored,
 * the normalized names must also match, and so must the surnames.
 */
package resto.delivery.services.customerDuplicateCleaner;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

import resto.front.customer.Customer;
import resto.front.customer.CustomerIikoNetInfo;
import resto.front.customer.CustomerPhone;

public class CustomerComparator {

    private PhoneComparator phoneComparator;
    private CustomerNormalizationService normalizationService;

    public CustomerComparator(PhoneComparator phoneComparator, CustomerNormalizationService normalizationService) {
        this.phoneComparator = phoneComparator;
        this.normalizationService = normalizationService;
    }

    public PhoneComparator getPhoneComparator() {
        return phoneComparator;
    }

    public CustomerNormalizationService getNormalizationService() {
        return normalizationService;
    }

    public boolean isEquals(Customer customer1, Customer customer2, boolean ignoreCustomerName) {

        if (customer1 == null && customer2 == null){
            return true;
        }

        if (customer1 == null || customer2 == null){
            return false;
        }

        // The id check comes before the phone check, so a customer compared with itself matches
        // even with no phones. Both ids must be non-null, because toString is called on each.
        if (StringUtils.equalsIgnoreCase(customer1.getId().toString(), customer2.getId().toString())) {
            return true;
        }

        // Overlapping phones are required: a customer with an empty phone list never matches
        // anyone whose id differs.
        if(!isEqualPhoneNumbersExists(phoneComparator, customer1.getPhones(), customer2.getPhones())) {
            return false;
        }

        // With ignoreCustomerName true, a single shared phone is enough. Otherwise both the name
        // check and the lenient surname check must pass.
        if (!ignoreCustomerName && (!isNamesEquals(normalizationService, customer1.getName(), customer2.getName())
                || !isSurnamesEquals(normalizationService, customer1.getSurname(), customer2.getSurname()))) {
            return false;
        }

        return true;
    }

    /**
     * Tries every pair of phones and stops at the first equal pair, so the cost is the product of
     * the two list sizes. An empty list on either side gives false.
     */
    static boolean isEqualPhoneNumbersExists(PhoneComparator phoneComparator, Iterable<CustomerPhone> customerPhones1,
                                             Iterable<CustomerPhone> customerPhones2) {
        for (CustomerPhone phone1 : customerPhones1) {
            for (CustomerPhone phone2 : customerPhones2) {
                if (phoneComparator.isEquals(phone1, phone2)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Both names are normalized first, then compared case-insensitively. Two names that both
     * normalize to null still count as equal.
     */
    private static boolean isNamesEquals(CustomerNormalizationService normalizationService, String name1, String name2) {
        return StringUtils.equalsIgnoreCase(
                normalizationService.normalizeName(name1),
                normalizationService.normalizeName(name2));
    }

    private static boolean isSurnamesEquals(CustomerNormalizationService normalizationService, String surname1, String surname2) {
        String normalizedSurname1 = normalizationService.normalizeSurname(surname1);
        String normalizedSurname2 = normalizationService.normalizeSurname(surname2);

        // A missing surname on either side counts as a match: "Ivanov" against an empty surname
        // gives true, so a customer without a surname can join any group.
        if (StringUtils.isEmpty(normalizedSurname1) || StringUtils.isEmpty(normalizedSurname2)) {
            return true;
        }

        return StringUtils.equalsIgnoreCase(normalizedSurname1, normalizedSurname2);
    }

    private static boolean isIikoNetInfosEquals(@Nullable CustomerIikoNetInfo iikoNetInfo1, @Nullable CustomerIikoNetInfo iikoNetInfo2) {
        if((iikoNetInfo1 == null && iikoNetInfo2 == null) || iikoNetInfo1 == null || iikoNetInfo2 == null) {
            return true;
        }
        return iikoNetInfo1.getIikoNetId().equals(iikoNetInfo2.getIikoNetId());
    }

}
