/*
 * Turns customer names, surnames, addresses and phone numbers into comparison keys. Text is
 * lower-cased and stripped of whitespace, and phones are normalized by PhoneUtils using the region
 * and country code from the settings passed to the constructor.
 */
package resto.delivery.services.customerDuplicateCleaner;

import org.apache.commons.lang3.StringUtils;

import resto.front.address.Address;
import resto.utils.PhoneUtils;

public class CustomerNormalizationService
{

    private PhoneNormalizationSettings phoneNormalizationSettings;

    public CustomerNormalizationService( PhoneNormalizationSettings phoneNormalizationSettings )
    {
        this.phoneNormalizationSettings = phoneNormalizationSettings;
    }

    //если переданная строка пустое то возвращается null из неё
    private static String normalizeByDefault( String target )
    {
        // Null or "" input returns null, so a blank value never produces an empty key.
        if ( StringUtils.isEmpty( target ) )
            return null;

        // Lower-cases first, then deletes all whitespace. Example: "  Ivan Petrov " becomes
        // "ivanpetrov".
        String normalizedTarget = StringUtils.deleteWhitespace( target.toLowerCase() );

        // Input made only of whitespace, such as "   ", becomes "" after deletion and is also
        // mapped to null.
        if ( StringUtils.isEmpty( normalizedTarget ) )
            return null;
        return normalizedTarget;
    }

    //если переданная строка пустое то возвращается ""
    private static String normalizeWithoutNulls( String target )
    {
        // Unlike normalizeByDefault, this returns "" for null, so it can be concatenated into the
        // address key without producing "null".
        return target == null ? "" : StringUtils.deleteWhitespace( target.toLowerCase() );
    }

    public String normalizeName( String name )
    {
        return normalizeByDefault( name );
    }

    public String normalizeSurname( String surname )
    {
        return normalizeByDefault( surname );
    }

    /**
     * Example: house "12", building "A", flat "5", floor "3" on a street gives "12#a#5#3#" plus
     * the street's id. With no street the key ends in "#", and empty parts leave adjacent
     * separators.
     */
    public String getNormalizedAddressString( Address address )
    {
        String streetId = "";
        if ( address.getStreet() != null )
        {
            streetId = address.getStreet().getId().toString();
        }
        return normalizeWithoutNulls( address.getHouse() ) + "#" +
                normalizeWithoutNulls( address.getBuilding() ) + "#" +
                normalizeWithoutNulls( address.getFlat() ) + "#" +
                normalizeWithoutNulls( address.getFloor() ) + "#" +
                streetId;
    }

    /**
     * Возвращает нормализованный номер телефона.
     *
     * @param phoneNumber Номер телефона.
     * @return Нормализованный номер телефона.
     */
    public String normalizePhone( String phoneNumber )
    {
        // Delegates to PhoneUtils with the culture name and country phone code from the settings.
        return PhoneUtils.normalize( phoneNumber, phoneNormalizationSettings.getCultureName(), phoneNormalizationSettings.getCountryPhoneCode() );
    }

    public PhoneNormalizationSettings getPhoneNormalizationSettings()
    {
        return phoneNormalizationSettings;
    }
}
