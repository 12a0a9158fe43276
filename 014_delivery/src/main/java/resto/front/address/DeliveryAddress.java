/*
 * Holds the delivery address of an order as an embeddable value with the same parts as Address
 * except the main-address flag, each with a getter and a setter. asString builds a one-line text
 * from the street name and the house, building and flat. equals and hashCode both cover all
 * thirteen fields, so any differing part makes two addresses unequal.
 */
package resto.front.address;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.front.reserve.Region;

/**
 * The address a delivery order goes to, kept in the order's own row (columns address_...).
 */
@DataClassEntityField
@Embeddable
@AccessType("field")
public class DeliveryAddress {

    /**
     * A many-to-one link to a Street row; its name is the first part of asString.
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
    private String line1;

    @DefaultNull
    @Nullable
    private String line2;

    /**
     * At most 500 characters in its column.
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
    private String floor;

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
     * Stored through the custom ReferenceEntityType, not a join like street.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Region region;

    public DeliveryAddress() {
    }

    @Nullable
    public Street getStreet() {
        return street;
    }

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

    public void setFlat(@Nullable String flat) {
        this.flat = flat;
    }

    /**
     * The address on one line, its filled parts joined by ", ": "Main street, 12, 3, 45" (street,
     * house, building, flat).
     */
    public String asString() {
        // Collects the parts in the order street, house, building, flat; floor, entrance, line1,
        // line2 and the other fields never appear in the text.
        List<String> parts = new ArrayList<>();
        // A null street is skipped, but a present street's name is added as it is, with no blank
        // check or trim.
        if (street != null) {
            parts.add(street.getName());
        }
        // Blank or null parts are skipped and the rest trimmed: house " 12 ", building null and
        // flat "45" give "12" and "45".
        for (String part : new String[]{house, building, flat}) {
            if (StringUtils.isNotBlank(part)) {
                parts.add(part.trim());
            }
        }
        // With street "Main street" the example above yields "Main street, 12, 45"; with no parts
        // at all the result is the empty string.
        return String.join(", ", parts);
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
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(@Nullable String additionalInfo) {
        this.additionalInfo = additionalInfo;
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
    public String getExternalCartographyId() {
        return externalCartographyId;
    }

    public void setExternalCartographyId(@Nullable String externalCartographyId) {
        this.externalCartographyId = externalCartographyId;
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

    @Nullable
    public Region getRegion() {
        return region;
    }

    public void setRegion(@Nullable Region region) {
        this.region = region;
    }

    /** Equal when all the fields are: Hibernate's dirty check compares the embedded values so. */
    @Override
    public boolean equals(Object o) {
        // The same instance is equal at once, without the field checks.
        if (this == o) return true;
        // The exact-class test means an instance of a subclass is never equal to a plain
        // DeliveryAddress.
        if (o == null || getClass() != o.getClass()) return false;
        DeliveryAddress that = (DeliveryAddress) o;
        // Compares each field with Objects.equals, so two nulls count as equal; street and region
        // use their own equals.
        return Objects.equals(street, that.street)
                && Objects.equals(house, that.house)
                && Objects.equals(building, that.building)
                && Objects.equals(flat, that.flat)
                && Objects.equals(line1, that.line1)
                && Objects.equals(line2, that.line2)
                && Objects.equals(additionalInfo, that.additionalInfo)
                && Objects.equals(entrance, that.entrance)
                && Objects.equals(floor, that.floor)
                && Objects.equals(doorphone, that.doorphone)
                && Objects.equals(externalCartographyId, that.externalCartographyId)
                && Objects.equals(index, that.index)
                && Objects.equals(region, that.region);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares; a field added to one list must be
        // added to the other, or equal addresses could get different hash codes.
        return Objects.hash(street, house, building, flat, line1, line2, additionalInfo, entrance, floor, doorphone, externalCartographyId, index, region);
    }
}
