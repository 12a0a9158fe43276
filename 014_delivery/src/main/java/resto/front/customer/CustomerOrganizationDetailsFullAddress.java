/*
 * Holds an organization's address as six optional text parts, set once by the constructor and only
 * read afterwards.
 */
package resto.front.customer;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * The address of an organization in parts: post code, country, region, city, street, house.
 */
@DataClassEntityField
public class CustomerOrganizationDetailsFullAddress {

    /**
     * Each part is final and nullable; the class builds no joined string from them.
     */
    @Nullable
    private final String postCode;
    @Nullable
    private final String country;
    @Nullable
    private final String region;
    @Nullable
    private final String city;
    @Nullable
    private final String street;
    @Nullable
    private final String house;

    /**
     * Gives an address with every part null, passing through the main constructor so that each
     * final field is assigned once.
     */
    @ConstructorWithoutArgs
    protected CustomerOrganizationDetailsFullAddress() {
        this(null, null, null, null, null, null);
    }

    /**
     * Any part may be null; values are kept as given, neither trimmed nor checked.
     */
    public CustomerOrganizationDetailsFullAddress(@Nullable String postCode, @Nullable String country, @Nullable String region,
                                                  @Nullable String city, @Nullable String street, @Nullable String house) {
        this.postCode = postCode;
        this.country = country;
        this.region = region;
        this.city = city;
        this.street = street;
        this.house = house;
    }

    @Nullable
    public String getPostCode() {
        return postCode;
    }

    @Nullable
    public String getCountry() {
        return country;
    }

    @Nullable
    public String getRegion() {
        return region;
    }

    @Nullable
    public String getCity() {
        return city;
    }

    @Nullable
    public String getStreet() {
        return street;
    }

    @Nullable
    public String getHouse() {
        return house;
    }
}
