/*
 * Holds the address a delivery order goes to, plus region, postal index and an external
 * cartography id. Unlike the customer address, every field is mutable and starts null from the
 * public no-argument constructor, so the object is filled in through setters. hasEmptyStreet tells
 * whether the street part is usable. getIndexNotNull gives a non-null index for callers that
 * cannot take null.
 */
package resto.frontDelivery.dto.order;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.frontDelivery.dto.street.StreetDto;

/**
 * The address a delivery order goes to: a street with house, building and flat, or the address in
 * lines (line1 is the whole address when the street is not known).
 */
@DataClass
public class DeliveryAddressDto {

    /**
     * May hold the placeholder street with id PredefinedGuids.EMPTY_STREET_ID; hasEmptyStreet
     * treats that placeholder the same as null.
     */
    @Nullable
    private StreetDto street;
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
    private String additionalInfo;
    @Nullable
    private String line1;
    @Nullable
    private String line2;
    @Nullable
    private String externalCartographyId;
    @Nullable
    private String index;
    @Nullable
    private Guid regionId;
    @Nullable
    private String regionName;

    /**
     * Public and empty, unlike the other DTOs here, so every field starts null until a setter
     * runs.
     */
    @ConstructorWithoutArgs
    public DeliveryAddressDto() {
    }

    @Nullable
    public StreetDto getStreet() {
        return street;
    }

    /**
     * Setting null or the placeholder street makes hasEmptyStreet return true.
     */
    public void setStreet(@Nullable StreetDto street) {
        this.street = street;
    }

    /** Whether the address has no street, or the street that addresses without a known street get. */
    public boolean hasEmptyStreet() {
        // Null is tested first, so getStreetId is never called on a null street. The constant is
        // on the left of equals, so a street whose id is null gives false instead of throwing.
        // Example: a street with id EMPTY_STREET_ID gives true; a street with any other non-null
        // id gives false.
        return street == null || PredefinedGuids.EMPTY_STREET_ID.getId().equals(street.getStreetId());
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
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(@Nullable String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    @Nullable
    public String getLine1() {
        return line1;
    }

    public void setLine1(@Nullable String line1) {
        this.line1 = line1;
    }

    @Nullable
    public String getLine2() {
        return line2;
    }

    public void setLine2(@Nullable String line2) {
        this.line2 = line2;
    }

    @Nullable
    public String getExternalCartographyId() {
        return externalCartographyId;
    }

    public void setExternalCartographyId(@Nullable String externalCartographyId) {
        this.externalCartographyId = externalCartographyId;
    }

    /** The postal index. */
    @Nullable
    public String getIndex() {
        return index;
    }

    /** The postal index, empty when none. */
    @NotNull
    public String getIndexNotNull() {
        // Null becomes the empty string; any other value, including an empty one, is returned
        // unchanged.
        return index == null ? "" : index;
    }

    /**
     * Storing null here is still allowed; only getIndexNotNull hides it.
     */
    public void setIndex(@Nullable String index) {
        this.index = index;
    }

    @Nullable
    public Guid getRegionId() {
        return regionId;
    }

    public void setRegionId(@Nullable Guid regionId) {
        this.regionId = regionId;
    }

    @Nullable
    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(@Nullable String regionName) {
        this.regionName = regionName;
    }
}
