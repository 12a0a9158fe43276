package resto.front.order.discount;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * A kind of discount (or increase) that orders are given, kept in the back office.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class, inheritance = true)
public class DiscountType extends LocalizableNamePersistedEntity {

    /**
     * Null means no short name, and getShortNameLocal() then falls back to the name.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private LocalizableValue shortName;

    @Updatable
    @DefaultNull
    @Nullable
    private LocalizableValue comment;

    /** The discount (a positive percent) or increase (a negative one). */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal percent;

    /** Who may give the discount and how. */
    @Updatable
    @DefaultNull
    @Nullable
    private DiscountRights rights;

    /** Given by a discount card. */
    @Updatable
    @DefaultBool(false)
    private boolean card;

    /** Given by a user's choice. */
    @Updatable
    @DefaultBool(true)
    private boolean manual = true;

    /** Given by the front itself when the order meets the conditions. */
    @Updatable
    @DefaultBool(false)
    private boolean automatic;

    /** May be given together with other discounts. */
    @Updatable
    @DefaultBool(false)
    private boolean combinable;

    /** The code shown on the front for the discount. */
    @Updatable
    @DefaultNull
    @Nullable
    private String visualCode;

    /** The sum of the discount is printed on the pre-cheque. */
    @Updatable
    @DefaultBool(false)
    private boolean printPrecheque;

    /** Period (of the day or week) the discount acts in (see {@link #isApplyOnlyInPeriod()}); null for none. */
    @Updatable
    @DefaultNull
    @Nullable
    private DiscountPeriod discountPeriod;

    /** The discount acts only in its period. */
    @Updatable
    @DefaultBool(false)
    private boolean applyOnlyInPeriod;

    /**
     * In a new instance percent, rights and the period stay null, manual is true and the other
     * flags are false.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected DiscountType() {
    }

    /**
     * Leaves percent null; set it later with setPercent().
     */
    protected DiscountType(Guid id, @org.jetbrains.annotations.NotNull String name) {
        super(id, name);
    }

    protected DiscountType(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable BigDecimal percent) {
        super(id, name);
        this.percent = percent;
    }

    /**
     * Same as the String-name form, but takes a localized name.
     */
    protected DiscountType(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name, @Nullable BigDecimal percent) {
        super(id, name);
        this.percent = percent;
    }

    @Nullable
    public LocalizableValue getShortName() {
        return shortName;
    }

    public void setShortName(@Nullable LocalizableValue shortName) {
        // Each setter changes its field only between updating() and update(). New setters should
        // keep this shape.
        updating();
        this.shortName = shortName;
        update();
    }

    @Nullable
    public LocalizableValue getComment() {
        return comment;
    }

    public void setComment(@Nullable LocalizableValue comment) {
        updating();
        this.comment = comment;
        update();
    }

    @Nullable
    public BigDecimal getPercent() {
        return percent;
    }

    @Nullable
    public DiscountRights getRights() {
        return rights;
    }

    public void setRights(@Nullable DiscountRights rights) {
        updating();
        this.rights = rights;
        update();
    }

    public boolean isCard() {
        return card;
    }

    public void setCard(boolean card) {
        updating();
        this.card = card;
        update();
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        updating();
        this.manual = manual;
        update();
    }

    public boolean isAutomatic() {
        return automatic;
    }

    public void setAutomatic(boolean automatic) {
        updating();
        this.automatic = automatic;
        update();
    }

    public boolean isCombinable() {
        return combinable;
    }

    public void setCombinable(boolean combinable) {
        updating();
        this.combinable = combinable;
        update();
    }

    public void setVisualCode(@Nullable String visualCode) {
        updating();
        this.visualCode = visualCode;
        update();
    }

    public void setPrintPrecheque(boolean printPrecheque) {
        updating();
        this.printPrecheque = printPrecheque;
        update();
    }

    public void setPercent(@Nullable BigDecimal percent) {
        updating();
        this.percent = percent;
        update();
    }

    /** Short name (printed in the cheque) in the current language, else the name. */
    @org.jetbrains.annotations.NotNull
    public String getShortNameLocal() {
        // A null shortName and a shortName whose value is null both give getName(). A short name
        // with a non-null value gives that value.
        return shortName != null && shortName.getValue() != null ? shortName.getValue() : getName();
    }

    @Nullable
    public DiscountPeriod getDiscountPeriod() {
        return discountPeriod;
    }

    public void setDiscountPeriod(@Nullable DiscountPeriod discountPeriod) {
        updating();
        this.discountPeriod = discountPeriod;
        update();
    }

    /**
     * Set independently of discountPeriod; nothing here checks that a period exists when this is
     * true.
     */
    public boolean isApplyOnlyInPeriod() {
        return applyOnlyInPeriod;
    }

    public void setApplyOnlyInPeriod(boolean applyOnlyInPeriod) {
        updating();
        this.applyOnlyInPeriod = applyOnlyInPeriod;
        update();
    }
}
