package resto.front.address;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNull;

/**
 * An address of a customer, one row of the customer's address list.
 */
@DataClassEntityField
@Embeddable
@AccessType("field")
public class Address {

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

    public Address() {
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
}
