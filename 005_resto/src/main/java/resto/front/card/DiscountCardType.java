package resto.front.card;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.ProductCategory;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;
import resto.front.order.discount.DiscountType;
import resto.db.LocalizableValue;
import resto.localization.LocalizedMessages;

/**
 * A discount that is given on a discount card.
 */
@DataClass
public class DiscountCardType extends DiscountType {

    /** The least sum of an order (before the discount) that the discount is given to; null for any. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal minOrderSum;

    /** How the discount is given: a percent of the order or a fixed sum. */
    @Updatable
    @DefaultNull
    @Nullable
    private DiscountCardMode mode;

    /** The sum of the discount in the mode of a fixed sum. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal sum;

    /** Whether the percent differs by the category of the product ({@link #getCategoryToPercent()}). */
    @Updatable
    @DefaultBool(false)
    private boolean categorisedDiscount;

    /** The percents of the categories of products, for a discount by category. */
    @Updatable
    @DefaultNull
    @Nullable
    private Map<ProductCategory, BigDecimal> categoryToPercent;

    /** Whether the discount may be given to some items of an order only. */
    @Updatable
    @DefaultBool(false)
    private boolean canBeAppliedSelectively;

    /** Whether giving the discount needs to be confirmed. */
    @Updatable
    @DefaultBool(false)
    private boolean conformationRequired;

    /** Whether the discount may be given by the number of the card typed in. */
    @Updatable
    @DefaultBool(false)
    private boolean canApplyByCardNumber;

    /** The departments that give the discount; null for all of them. */
    @Updatable
    @DefaultNull
    @Nullable
    private Set<DepartmentEntity> departments;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DiscountCardType() {
    }

    /**
     * Makes the discount, given by a card, and saves it.
     */
    public DiscountCardType(Guid id, @NotNull String name, @NotNull BigDecimal percent) {
        // save() runs right after super. The fields of this class are still null or false at that
        // point and are set later through the setters.
        super(id, name, percent);
        save();
    }

    /**
     * Makes the discount, given by a card, and saves it.
     */
    public DiscountCardType(Guid id, @NotNull LocalizedMessages name, @NotNull BigDecimal percent) {
        super(id, name, percent);
        save();
    }

    @Nullable
    public BigDecimal getMinOrderSum() {
        return minOrderSum;
    }

    /** The comment in the language of the server; null if none. */
    @Nullable
    public String getCommentLocal() {
        // The comment comes from DiscountType and may be absent. The value is the one in the
        // server's language.
        LocalizableValue comment = getComment();
        return comment == null ? null : comment.getValue();
    }

    @Nullable
    public DiscountCardMode getMode() {
        return mode;
    }

    @Nullable
    public BigDecimal getSum() {
        return sum;
    }

    public boolean isCategorisedDiscount() {
        return categorisedDiscount;
    }

    @NotNull
    public Map<ProductCategory, BigDecimal> getCategoryToPercent() {
        // The map is made on first read and kept in the field, so callers always get the same live
        // map. A null stored value reads as an empty map.
        if (categoryToPercent == null) {
            categoryToPercent = new HashMap<>();
        }
        // Edits to the returned map go into the field without updating() and update().
        return categoryToPercent;
    }

    public boolean isCanBeAppliedSelectively() {
        return canBeAppliedSelectively;
    }

    public boolean isConformationRequired() {
        return conformationRequired;
    }

    /**
     * The getter is named get, not is, unlike the other flags.
     */
    public boolean getCanApplyByCardNumber() {
        return canApplyByCardNumber;
    }

    @Nullable
    public Set<DepartmentEntity> getDepartments() {
        // Null means all departments. The field itself is returned.
        return departments;
    }

    /**
     * Null means the discount has no least order sum.
     */
    public void setMinOrderSum(@Nullable BigDecimal minOrderSum) {
        updating();
        this.minOrderSum = minOrderSum;
        update();
    }

    /**
     * The percents in categoryToPercent apply only while this is true.
     */
    public void setCategorisedDiscount(boolean categorisedDiscount) {
        updating();
        this.categorisedDiscount = categorisedDiscount;
        update();
    }

    /**
     * Null is allowed, and the getter then makes a new empty map.
     */
    public void setCategoryToPercent(@Nullable Map<ProductCategory, BigDecimal> categoryToPercent) {
        updating();
        this.categoryToPercent = categoryToPercent;
        update();
    }

    public void setCanBeAppliedSelectively(boolean canBeAppliedSelectively) {
        updating();
        this.canBeAppliedSelectively = canBeAppliedSelectively;
        update();
    }
}
