package resto.front.address;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultNull;

/**
 * The address a delivery order goes to, kept in the order's own row (columns address_...).
 */
@DataClassEntityField
@Embeddable
@AccessType("field")
public class DeliveryAddress {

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

    /**
     * The address on one line, its filled parts joined by ", ": "Main street, 12, 3, 45" (street,
     * house, building, flat).
     */
    public String asString() {
        List<String> parts = new ArrayList<>();
        if (street != null) {
            parts.add(street.getName());
        }
        for (String part : new String[]{house, building, flat}) {
            if (StringUtils.isNotBlank(part)) {
                parts.add(part.trim());
            }
        }
        return String.join(", ", parts);
    }
}
