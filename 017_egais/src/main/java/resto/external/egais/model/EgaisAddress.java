/*
 * Holds the parts of an organization address as plain nullable strings, from country and region
 * code down to house, building and a free description. No setter validates or trims anything, and
 * each one stores null as given. toString prints only three of the eleven fields.
 */
package resto.external.egais.model;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;

/**
 * Адрес организации ЕГАИС. Every field may be null.
 */
@DataClassEntityField
public class EgaisAddress {

    @Nullable
    private String country;
    @Nullable
    private String index;
    @Nullable
    private String regionCode;
    @Nullable
    private String area;
    @Nullable
    private String city;
    @Nullable
    private String place;
    @Nullable
    private String street;
    @Nullable
    private String house;
    @Nullable
    private String building;
    @Nullable
    private String liter;
    /**
     * Free text kept beside the structured parts. Nothing here keeps it consistent with them.
     */
    @Nullable
    private String description;

    @Nullable
    public String getCountry() {
        return country;
    }

    public void setCountry(@Nullable String country) {
        this.country = country;
    }

    @Nullable
    public String getIndex() {
        return index;
    }

    public void setIndex(@Nullable String index) {
        this.index = index;
    }

    @Nullable
    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(@Nullable String regionCode) {
        this.regionCode = regionCode;
    }

    @Nullable
    public String getArea() {
        return area;
    }

    public void setArea(@Nullable String area) {
        this.area = area;
    }

    @Nullable
    public String getCity() {
        return city;
    }

    public void setCity(@Nullable String city) {
        this.city = city;
    }

    @Nullable
    public String getPlace() {
        return place;
    }

    public void setPlace(@Nullable String place) {
        this.place = place;
    }

    @Nullable
    public String getStreet() {
        return street;
    }

    public void setStreet(@Nullable String street) {
        this.street = street;
    }

    @Nullable
    public String getHouse() {
        return house;
    }

    public void setHouse(@Nullable String house) {
        this.house = house;
    }

    @Nullable
    public String getBuilding() {
        return building;
    }

    public void setBuilding(@Nullable String building) {
        this.building = building;
    }

    @Nullable
    public String getLiter() {
        return liter;
    }

    public void setLiter(@Nullable String liter) {
        this.liter = liter;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    /**
     * With country "X", regionCode null and description "D", this gives EgaisAddress{country=X,
     * regionCode=null, description=D}. Street, house and the other fields never appear, so two
     * different addresses can print the same.
     */
    @Override
    public String toString() {
        return String.format("EgaisAddress{country=%s, regionCode=%s, description=%s}", country, regionCode, description);
    }
}
