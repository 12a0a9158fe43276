package resto.delivery.services.customerDuplicateCleaner;

import org.apache.commons.lang3.StringUtils;

/**
 * Настройки нормализации телефонов.
 */
class PhoneNormalizationSettings
{
    private String cultureName;
    private String countryPhoneCode;

    /**
     * Инициализирует новый экземпляр класса <see cref="PhoneNormalizationSettings"/>.
     *
     * @param countryPhoneCode Код страны/области.
     * @param cultureName      Регион.
     */
    public PhoneNormalizationSettings( String countryPhoneCode, String cultureName )
    {
        if ( StringUtils.isEmpty( cultureName ) )
            throw new IllegalArgumentException( "cultureName can't be null or empty" );
        this.cultureName = cultureName;
        this.countryPhoneCode = countryPhoneCode;
    }

    /**
     * Регион.
     */
    public String getCultureName()
    {
        return cultureName;
    }

    /**
     * Код страны/области.
     */
    public String getCountryPhoneCode()
    {
        return countryPhoneCode;
    }
}
