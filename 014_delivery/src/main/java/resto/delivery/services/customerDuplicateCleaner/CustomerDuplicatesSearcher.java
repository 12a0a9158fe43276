/*
 * Finds groups of customers that look like the same person. getCustomersGroups first buckets
 * customers by a key built from the normalized name and one normalized phone, dropping buckets
 * with a single member. Each remaining bucket is then compared pairwise with the
 * CustomerComparator. The public findDuplicates shares one processedCustomers set across all
 * buckets. A customer with several phones can sit in several buckets, and once it is placed in a
 * group it is skipped in every later bucket, so it is not reported twice.
 */
package resto.delivery.services.customerDuplicateCleaner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import resto.front.customer.Customer;
import resto.front.customer.CustomerPhone;

public class CustomerDuplicatesSearcher
{
    /**
     * Supplies both the equality rule for two customers and, through getNormalizationService, the
     * normalizer used to build the bucket keys.
     */
    private CustomerComparator customerComparator;

    public CustomerDuplicatesSearcher( CustomerComparator customerComparator )
    {
        this.customerComparator = customerComparator;
    }

    /**
     * Buckets are processed in the iteration order of the map's values, so which bucket claims a
     * multi-phone customer first depends on that order.
     */
    public Collection<CustomerDuplicatesInfo> findDuplicates( Collection<Customer> customers, boolean ignoreCustomerName )
    {
        Collection<HashSet<Customer>> filteredCustomers = getCustomersGroups( customerComparator.getNormalizationService(), customers, ignoreCustomerName );

        // Shared across all buckets and filled by the private findDuplicates with every member of
        // each group it finds.
        HashSet<Customer> processedCustomers = new HashSet<>(  );
        List<CustomerDuplicatesInfo> duplicates = new ArrayList<>(  );
        for ( Collection<Customer> customerList : filteredCustomers ) {
            duplicates.addAll( findDuplicates( customerComparator, ignoreCustomerName, processedCustomers, customerList ) );
        }
        return duplicates;
    }

    /**
     * Removes buckets with zero or one customer through the iterator, so no
     * ConcurrentModificationException is thrown; only buckets of two or more can hold a duplicate
     * pair.
     */
    private static void removeUnique( Map<String, HashSet<Customer>> customersMap )
    {
        Iterator<Map.Entry<String, HashSet<Customer>>> entryIterator = customersMap.entrySet().iterator();
        while ( entryIterator.hasNext() ) {
            Map.Entry<String, HashSet<Customer>> entry = entryIterator.next();
            if ( entry.getValue().size() < 2 ) {
                entryIterator.remove();
            }
        }
    }

    /**
     * A customer goes into one bucket per phone, so the buckets can overlap. A customer with no
     * phones lands in none and can never be reported.
     */
    protected Collection<HashSet<Customer>> getCustomersGroups( CustomerNormalizationService normalizationService, Collection<Customer> customers, boolean ignoreCustomerName )
    {
        // Получаем все сочетания имен и телефонов для всех пользователей: это позволит сгруппировать
        Map<String, HashSet<Customer>> customersWithEqualNameAndPhone = new HashMap<>();
        for (Customer customer : customers)
        {
            // With ignoreCustomerName the name part is empty and keys depend on the phone alone.
            // normalizeName returns null for a blank name, and string concatenation turns that
            // into the text "null", so nameless customers sharing a phone still share a key.
            String normalizedName = ignoreCustomerName ? "" : normalizationService.normalizeName( customer.getName() );
            for (CustomerPhone phone : customer.getPhones())
            {
                String normalizedPhoneNumber = normalizationService.normalizePhone( phone.getPhoneNumber() );
                // Example: names "Ivan Petrov" and " ivan petrov" both normalize to "ivanpetrov",
                // so with the same phone both get the key "ivanpetrov#" plus the normalized
                // number. With the name ignored the key is "#" plus the number.
                String namePhoneUniqueKey = normalizedName + "#" + normalizedPhoneNumber;
                if (!customersWithEqualNameAndPhone.containsKey( namePhoneUniqueKey ))
                {
                    HashSet<Customer> customerList = new HashSet<>();
                    customersWithEqualNameAndPhone.put( namePhoneUniqueKey, customerList );
                }
                customersWithEqualNameAndPhone.get( namePhoneUniqueKey ).add( customer );
            }
        }
        // Вычищаем уникальные ключи
        removeUnique( customersWithEqualNameAndPhone );

        // Returns the map's values view, which is backed by the map; the map is local, so nothing
        // else changes it.
        return customersWithEqualNameAndPhone.values();
    }

    /**
     * Within one bucket, each customer not yet processed becomes a target and is compared only
     * with the customers after it that are still unclaimed.
     */
    private static Collection<CustomerDuplicatesInfo> findDuplicates(
            CustomerComparator comparator,
            boolean ignoreCustomerName,
            HashSet<Customer> processedCustomers,
            Collection<Customer> customers )
    {
        // The working copy starts without customers already grouped from earlier buckets, so they
        // cannot join a new group.
        Collection<Customer> customersWorkingCopy = new ArrayList<>( customers );
        customersWorkingCopy.removeAll( processedCustomers );

        List<CustomerDuplicatesInfo> result = new ArrayList<>();
        // The loop walks the original bucket while only the separate working copy shrinks, so
        // removing elements does not break the iteration.
        for ( Customer customer : customers ) {
            if ( processedCustomers.contains( customer ) ) {
                // Keeps the working copy in step with the loop, so later targets never compare
                // against a customer that is already taken.
                customersWorkingCopy.remove( customer );

                continue;
            }

            // Removing the target first stops it from being compared with itself.
            customersWorkingCopy.remove( customer );
            CustomerDuplicatesInfo customerDuplicatesInfo = findCustomerDuplicates( comparator, ignoreCustomerName, customer, customersWorkingCopy );

            if ( customerDuplicatesInfo != null ) {
                // Claims every member, the target included, so no later target in this or any
                // other bucket picks them up again. A target with no match is not claimed and may
                // still form a group elsewhere.
                for ( Customer duplicateCustomer : customerDuplicatesInfo.getDuplicates() ) {
                    customersWorkingCopy.remove( duplicateCustomer );
                    processedCustomers.add( duplicateCustomer );
                }

                result.add( customerDuplicatesInfo );
            }
        }

        return result;
    }

    @Nullable
    private static CustomerDuplicatesInfo findCustomerDuplicates(
            CustomerComparator comparator,
            boolean ignoreCustomerName,
            Customer target,
            Collection<Customer> sources )
    {
        // Stays null when nothing matches, which is how the caller tells "no group" apart from a
        // group.
        CustomerDuplicatesInfo result = null;
        for ( Customer customer : sources ) {
            if ( comparator.isEquals( target, customer, ignoreCustomerName ) ) {
                if ( result == null ) {
                    // Created lazily on the first match, with the target added first, so every
                    // group returned holds the target plus at least one match.
                    result = new CustomerDuplicatesInfo();
                    result.addDuplicate( target );
                }

                result.addDuplicate( customer );
            }
        }

        return result;
    }
}
