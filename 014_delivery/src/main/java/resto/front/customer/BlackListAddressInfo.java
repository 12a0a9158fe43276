package resto.front.customer;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

/**
 * An address as the black list compares them: street (by id), house, building and flat.
 */
public class BlackListAddressInfo {

    @Nullable
    private final Guid streetId;
    @Nullable
    private final String streetName;
    @Nullable
    private final String house;
    @Nullable
    private final String building;
    @Nullable
    private final String flat;

    public BlackListAddressInfo(@Nullable Guid streetId, @Nullable String streetName, @Nullable String house,
                                @Nullable String building, @Nullable String flat) {
        this.streetId = streetId;
        this.streetName = streetName;
        this.house = house;
        this.building = building;
        this.flat = flat;
    }

    /** "Street, house, building, flat", the parts that are given. */
    @NotNull
    public String asString() {
        StringBuilder result = new StringBuilder();
        // Parts are joined in this fixed order. Null and empty parts are skipped without leaving a
        // double separator, so a street "Main" and flat "5" give "Main, 5", and no parts at all
        // give "".
        for (String part : new String[]{streetName, house, building, flat}) {
            if (part != null && !part.isEmpty()) {
                if (result.length() > 0) {
                    result.append(", ");
                }
                result.append(part);
            }
        }
        return result.toString();
    }

    /** Equal when street, house, building and flat are; the street name is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BlackListAddressInfo)) return false;
        BlackListAddressInfo that = (BlackListAddressInfo) o;
        // Two addresses with the same street id match even when their street names differ. A null
        // field matches only another null one.
        return Objects.equals(streetId, that.streetId) && Objects.equals(house, that.house)
                && Objects.equals(building, that.building) && Objects.equals(flat, that.flat);
    }

    @Override
    public int hashCode() {
        // Keep the same four fields as equals, or equal addresses would hash apart.
        return Objects.hash(streetId, house, building, flat);
    }

    @Override
    public String toString() {
        return asString();
    }
}
