package resto.front.order.discount.flyer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.order.RemovalType;
import resto.front.order.discount.DiscountType;
import resto.db.LocalizableValue;
import resto.localization.generated.RestoServerResources;

/**
 * The discount of the flyer program: a dish given by a flyer is removed from the order with the
 * removal type of the program, and the sum of the discount is printed on the pre-cheque.
 */
@DataClass
public class FlyerDiscountType extends DiscountType {

    /**
     * Null until set. setDefaultValues() does not fill it.
     */
    @DefaultNull
    @Nullable
    private RemovalType removalType;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected FlyerDiscountType() {
    }

    /**
     * Leaves percent null and keeps the defaults of DiscountType; call setDefaultValues() to get
     * the flyer ones.
     */
    public FlyerDiscountType(@NotNull Guid id, @NotNull String name) {
        super(id, name);
    }

    @Nullable
    public RemovalType getRemovalType() {
        return removalType;
    }

    public void setRemovalType(@Nullable RemovalType removalType) {
        this.removalType = removalType;
    }

    /** The code, short name and printing that a flyer discount has. */
    public void setDefaultValues() {
        // Each of these three setters makes its own updating()/update() pair.
        setVisualCode("FL");
        setShortName(new LocalizableValue(RestoServerResources.FlyerDiscountType));
        setPrintPrecheque(true);
    }
}
