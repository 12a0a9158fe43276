/*
 * Holds one customer address as an embeddable value: a Street link, house, building, flat and
 * floor, two free text lines, door details, a cartography id, an index and a region, plus a
 * main-address flag. Hibernate reads and writes the fields directly (field access), which is how
 * line1, line2 and externalCartographyId get their values, as this class gives them getters but no
 * setters. It defines no equals or hashCode, so two instances compare by identity.
 */
package resto.front.address;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.front.reserve.Region;

/**
 * An address of a customer, one row of the customer's address list.
 */
@DataClassEntityField
@Embeddable
@AccessType("field")
public class Address {

    /**
     * A many-to-one link to a Street row; null when the address has no street chosen.
     */
    @DefaultNull
    @ManyToOne
    @Nullable
    private Street street;

    @DefaultNull
    @Nullable
    private String house;

    @DefaultNull
    @Nullable
    private String building;

    @DefaultNull
    @Nullable
    private String flat;

    @DefaultNull
    @Nullable
    private String floor;

    /** The address that orders go to unless another is chosen. */
    @DefaultBool(false)
    private boolean mainAddress;

    @DefaultNull
    @Nullable
    private String line1;

    @DefaultNull
    @Nullable
    private String line2;

    /**
     * The column takes at most 500 characters.
     */
    @DefaultNull
    @Column(length = 500)
    @Nullable
    private String additionalInfo;

    @DefaultNull
    @Nullable
    private String entrance;

    @DefaultNull
    @Nullable
    private String doorphone;

    @DefaultNull
    @Nullable
    private String externalCartographyId;

    /**
     * Mapped to column addressIndex, since index is a reserved word in SQL.
     */
    @DefaultNull
    @Column(name = "addressIndex")
    @Nullable
    private String index;

    /**
     * Stored through the custom ReferenceEntityType rather than a many-to-one join like street;
     * null when no region is set.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Region region;

    /**
     * Leaves every reference and text field null and mainAddress false.
     */
    public Address() {
    }

    @Nullable
    public Street getStreet() {
        return street;
    }

    /**
     * Accepts null, which removes the street from the address.
     */
    public void setStreet(@Nullable Street street) {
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

    @Nullable
    public String getFlat() {
        return flat;
    }

    @Nullable
    public String getFloor() {
        return floor;
    }

    public boolean isMainAddress() {
        return mainAddress;
    }

    public void setMainAddress(boolean mainAddress) {
        this.mainAddress = mainAddress;
    }
    @Nullable
    public String getLine1() {
        return line1;
    }

    @Nullable
    public String getLine2() {
        return line2;
    }

    @Nullable
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Writes the same field as setComment, so whichever of the two is called last decides the
     * value.
     */
    public void setAdditionalInfo(@Nullable String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /** Sets the comment of the address: its additional info. */
    public void setComment(@Nullable String comment) {
        this.additionalInfo = comment;
    }

    @Nullable
    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(@Nullable String entrance) {
        this.entrance = entrance;
    }

    @Nullable
    public String getDoorphone() {
        return doorphone;
    }

    public void setDoorphone(@Nullable String doorphone) {
        this.doorphone = doorphone;
    }

    @Nullable
    public String getExternalCartographyId() {
        return externalCartographyId;
    }

    @Nullable
    public String getIndex() {
        return index;
    }

    public void setIndex(@Nullable String index) {
        this.index = index;
    }

    public void setBuilding(@Nullable String building) {
        this.building = building;
    }

    public void setFlat(@Nullable String flat) {
        this.flat = flat;
    }

    public void setFloor(@Nullable String floor) {
        this.floor = floor;
    }

    @Nullable
    public Region getRegion() {
        return region;
    }

    public void setRegion(@Nullable Region region) {
        this.region = region;
    }
}
