package resto.front.order.discount;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;

/**
 * Who may give a discount: by default anyone who may give discounts, without extra permissions.
 */
@DataClassEntityField
public class DiscountRights {

    /** The discount needs the permission to give discounts by guest card. */
    @DefaultBool(false)
    private boolean needsGuestCardPermission;

    @ConstructorWithoutArgs(publicInSharp = true)
    public DiscountRights() {
    }

    /**
     * This class has no setter, so a new DiscountRights always has this flag false.
     */
    public boolean isNeedsGuestCardPermission() {
        return needsGuestCardPermission;
    }
}
