/*
 * Carries a customer address between the server and the cloud service. It holds the street and
 * region as objects with ids, their names as separate strings, and the house, building, flat,
 * entrance, floor, doorphone, index and free-text parts, all nullable. A flag marks the main
 * address. Street and region have getters and no setters, while the three names have setters and
 * no getters, so this class never fills the objects itself and never reads the names back.
 */
package resto.customer.address;

import org.jetbrains.annotations.Nullable;

/**
 * An address of a customer as the cloud service sends it (with the street and region it knows) and
 * reads it (with the names of the street, city and region).
 */
public class AddressDto {

    /**
     * The street as an object with its id, name and city id; null when the address has none.
     */
    @Nullable
    private Street street;
    /**
     * The region as an object with its id; null when the address has none.
     */
    @Nullable
    private Region region;
    /**
     * These names are filled through setters apart from the street and region objects, and nothing
     * here keeps them in step with those objects.
     */
    @Nullable
    private String streetName;
    @Nullable
    private String cityName;
    @Nullable
    private String regionName;
    @Nullable
    private String house;
    @Nullable
    private String building;
    @Nullable
    private String flat;
    @Nullable
    private String entrance;
    @Nullable
    private String floor;
    @Nullable
    private String doorphone;
    @Nullable
    private String index;
    @Nullable
    private String additionalInfo;
    /**
     * Starts as false, as a boolean field does, until setMain is called.
     */
    private boolean main;

    @Nullable
    public Street getStreet() {
        return street;
    }

    @Nullable
    public Region getRegion() {
        return region;
    }

    public void setStreetName(@Nullable String streetName) {
        this.streetName = streetName;
    }

    public void setCityName(@Nullable String cityName) {
        this.cityName = cityName;
    }

    public void setRegionName(@Nullable String regionName) {
        this.regionName = regionName;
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
    public String getFlat() {
        return flat;
    }

    public void setFlat(@Nullable String flat) {
        this.flat = flat;
    }

    @Nullable
    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(@Nullable String entrance) {
        this.entrance = entrance;
    }

    @Nullable
    public String getFloor() {
        return floor;
    }

    public void setFloor(@Nullable String floor) {
        this.floor = floor;
    }

    @Nullable
    public String getDoorphone() {
        return doorphone;
    }

    public void setDoorphone(@Nullable String doorphone) {
        this.doorphone = doorphone;
    }

    @Nullable
    public String getIndex() {
        return index;
    }

    public void setIndex(@Nullable String index) {
        this.index = index;
    }

    @Nullable
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(@Nullable String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
}
