package resto.front.delivery.geocode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.Guid;

/**
 * Houses of a street that a delivery zone takes in, when zones are defined by addresses: the
 * houses numbered from houseFrom to houseTo (either end open when not given), of the postal index
 * when one is given.
 */
@DataClassEntityField
public class DeliveryZoneAddress {

    /**
     * Leading digits only: "12A" and " 12/3" both give 12, "A12" gives no number.
     */
    private static final Pattern HOUSE_NUMBER = Pattern.compile("^\\s*(\\d+)");

    @NotNull
    private final Guid streetId;

    @Nullable
    private final String index;

    @Nullable
    private final Integer houseFrom;

    @Nullable
    private final Integer houseTo;

    @ConstructorWithoutArgs
    protected DeliveryZoneAddress() {
        this.streetId = null;
        this.index = null;
        this.houseFrom = null;
        this.houseTo = null;
    }

    /**
     * Whether the address is one of these houses: the street is this one, the index (when both
     * are given) the same, and the number the house begins with within the range.
     */
    public boolean includes(@NotNull Guid streetId, @Nullable String index, @Nullable String house) {
        if (!this.streetId.equals(streetId)) {
            return false;
        }
        // The index is compared only when both sides have one; an empty or missing index on either
        // side matches any.
        if (this.index != null && !this.index.isEmpty() && index != null && !index.isEmpty() && !this.index.equals(index)) {
            return false;
        }
        // No range: every house of the street, even one with no number.
        if (houseFrom == null && houseTo == null) {
            return true;
        }
        Matcher number = HOUSE_NUMBER.matcher(house == null ? "" : house);
        if (!number.find()) {
            return false;
        }
        // A run of digits too long for an int makes parseInt throw NumberFormatException.
        int houseNumber = Integer.parseInt(number.group(1));
        // Both ends are inclusive: 10 to 20 takes in 10 and 20.
        return (houseFrom == null || houseNumber >= houseFrom) && (houseTo == null || houseNumber <= houseTo);
    }
}
