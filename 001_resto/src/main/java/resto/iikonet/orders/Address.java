/*
 * Holds a delivery address in the shape exchanged with the cloud service. It is either filled from
 * a DeliveryAddress by convert or read back through the getters. Only street and home can be
 * passed to the constructor, and convert then writes the other fields directly. There are no
 * setters, so outside convert the shown code writes only street and home.
 */
package resto.iikonet.orders;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.front.address.DeliveryAddress;

/**
 * The address of an order as the cloud service sends and reads it: city and street (by name, by id
 * or by the id of the street classifier), house and its parts, the comment, the region and the id
 * of the address in an outside map.
 */
public class Address {

    @Nullable
    private String city;
    @Nullable
    private String street;
    @Nullable
    private UUID streetId;
    @Nullable
    private String streetClassifierId;
    @Nullable
    private String index;
    @Nullable
    private String home;
    @Nullable
    private String housing;
    @Nullable
    private String apartment;
    @Nullable
    private String entrance;
    @Nullable
    private String floor;
    @Nullable
    private String doorphone;
    @Nullable
    private String comment;
    @Nullable
    private UUID regionId;
    @Nullable
    private String externalCartographyId;
    @Nullable
    private String line1;
    @Nullable
    private String line2;

    public Address(@Nullable String street, @Nullable String home) {
        this.street = street;
        this.home = home;
    }

    /**
     * The address of a delivery order.
     */
    @NotNull
    public static Address convert(@NotNull DeliveryAddress deliveryAddress) {
        // The street name and house go in first through the constructor; a missing street gives a
        // null street name.
        final Address address = new Address(
                deliveryAddress.getStreet() != null ? deliveryAddress.getStreet().getName() : null,
                deliveryAddress.getHouse());
        // The street id and the city come from the same street object, so both stay null when
        // there is no street. The city also stays null when the street has no city. For example, a
        // street with no city gives a streetId but a null city.
        if (deliveryAddress.getStreet() != null) {
            address.streetId = deliveryAddress.getStreet().getId().toUUID();
            if (deliveryAddress.getStreet().getCity() != null) {
                address.city = deliveryAddress.getStreet().getCity().getName();
            }
        }
        // The remaining fields are copied one to one under different names: building becomes
        // housing, flat becomes apartment, and additionalInfo becomes comment.
        address.index = deliveryAddress.getIndex();
        address.housing = deliveryAddress.getBuilding();
        address.apartment = deliveryAddress.getFlat();
        address.entrance = deliveryAddress.getEntrance();
        address.floor = deliveryAddress.getFloor();
        address.doorphone = deliveryAddress.getDoorphone();
        address.comment = deliveryAddress.getAdditionalInfo();
        // Only the region's id is kept, converted to a UUID; when there is no region the field is
        // null.
        address.regionId = deliveryAddress.getRegion() != null ? deliveryAddress.getRegion().getId().toUUID() : null;
        address.externalCartographyId = deliveryAddress.getExternalCartographyId();
        address.line1 = deliveryAddress.getLine1();
        address.line2 = deliveryAddress.getLine2();
        return address;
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
    public UUID getStreetId() {
        return streetId;
    }

    /**
     * Nothing in convert sets this field, so an Address built by convert returns null here.
     */
    @Nullable
    public String getStreetClassifierId() {
        return streetClassifierId;
    }

    @Nullable
    public String getIndex() {
        return index;
    }

    @Nullable
    public String getHome() {
        return home;
    }

    @Nullable
    public String getHousing() {
        return housing;
    }

    @Nullable
    public String getApartment() {
        return apartment;
    }

    @Nullable
    public String getEntrance() {
        return entrance;
    }

    @Nullable
    public String getFloor() {
        return floor;
    }

    @Nullable
    public String getDoorphone() {
        return doorphone;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    @Nullable
    public UUID getRegionId() {
        return regionId;
    }

    @Nullable
    public String getExternalCartographyId() {
        return externalCartographyId;
    }

    @Nullable
    public String getLine1() {
        return line1;
    }

    @Nullable
    public String getLine2() {
        return line2;
    }
}
