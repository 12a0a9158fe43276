/*
 * Decides whether two customer phones are the same number by normalizing both through the shared
 * CustomerNormalizationService and comparing the results without regard to case.
 */
package resto.delivery.services.customerDuplicateCleaner;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.front.customer.CustomerPhone;

public class PhoneComparator
{
    private CustomerNormalizationService normalizationService;

    public PhoneComparator( @NotNull CustomerNormalizationService normalizationService )
    {
        this.normalizationService = normalizationService;
    }

    public boolean isEquals( CustomerPhone o1, CustomerPhone o2 )
    {
        String o1NormalizePhoneNumber = normalizationService.normalizePhone( o1.getPhoneNumber() );
        String o2NormalizePhoneNumber = normalizationService.normalizePhone( o2.getPhoneNumber() );
        // StringUtils.equalsIgnoreCase returns true when both values are null, so two numbers that
        // both normalize to null count as equal.
        if ( StringUtils.equalsIgnoreCase( o1NormalizePhoneNumber, o2NormalizePhoneNumber ) )
        {
            return true;
        }
        return false;
    }
}
