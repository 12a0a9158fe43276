/*
 * Holds the settings of one group of restaurant sections: its sections, points of sale and tables,
 * its default cooking place per cooking place type, and its optional department, cash register,
 * default table and default payment type. Every mutator makes its change between updating() and
 * update(), in the same order each time. The collection getters return the fields themselves, so a
 * change made through them does not pass through that updating()/update() pair. The public
 * constructor saves the new group at once, while the protected no-argument one sets nothing beyond
 * the field defaults.
 */
package resto.config;

import resto.db.EntityList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.devices.CashRegister;
import resto.front.payment.PaymentType;
import resto.localization.LocalizedMessages;

/**
 * Group of restaurant sections. Its default cooking places apply to every section of the group
 * that has none of its own for a cooking place type.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Group extends LocalizableNamePersistedEntity {

    /**
     * One settings object per cooking place type, since a map key holds one value; an empty map
     * means the group sets no defaults.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<CookingPlaceType, CookingPlaceTypeSettings> defaultCookingPlaceMap = new HashMap<>();

    /** Подразделение, к которому относится группа. */
    @Updatable
    @Nullable
    private DepartmentEntity department;

    /**
     * Starts as TABLE_SERVICE, so a group built by the no-argument constructor is not in fast-food
     * mode until this field holds FAST_FOOD.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private GroupServiceMode serviceMode = GroupServiceMode.TABLE_SERVICE;

    /**
     * A set, so adding a section equal to one already held leaves it unchanged.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<RestaurantSection> restaurantSections = new HashSet<>();

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<PointOfSale> pointsOfSale = new HashSet<>();

    /**
     * Null until setCashRegister is called, as are the default table and default payment type
     * below.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private CashRegister cashRegister;

    @Updatable
    @DefaultNull
    @Nullable
    private Table defaultTable;

    @Updatable
    @DefaultNull
    @Nullable
    private PaymentType defaultPaymentType;

    /** Tables of the group. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private EntityList<Table> tables = new EntityList<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Group() {
    }

    /**
     * Makes the group and saves it.
     */
    public Group(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name,
                 @org.jetbrains.annotations.NotNull GroupServiceMode serviceMode) {
        // serviceMode is assigned before save(), so the saved group already carries the mode that
        // was passed in.
        super(id, name);
        this.serviceMode = serviceMode;
        save();
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    /**
     * Returns the live map.
     */
    @org.jetbrains.annotations.NotNull
    public Map<CookingPlaceType, CookingPlaceTypeSettings> getDefaultCookingPlaceMap() {
        // Callers that put into this map directly skip the updating()/update() pair that
        // addDefaultCookingPlace uses.
        return defaultCookingPlaceMap;
    }

    public void setDepartment(@Nullable DepartmentEntity department) {
        updating();
        this.department = department;
        update();
    }

    public boolean isFastFoodMode() {
        // True only for FAST_FOOD; TABLE_SERVICE gives false.
        return serviceMode == GroupServiceMode.FAST_FOOD;
    }

    /**
     * The method name is kept as spelled; it adds to the same set that getRestaurantSections
     * returns.
     */
    public void addRestorauntSection(@org.jetbrains.annotations.NotNull RestaurantSection section) {
        updating();
        restaurantSections.add(section);
        update();
    }

    public void addPointOfSale(@org.jetbrains.annotations.NotNull PointOfSale pointOfSale) {
        updating();
        pointsOfSale.add(pointOfSale);
        update();
    }

    /**
     * Sets the section that cooks the products of the cooking place type in the sections of the
     * group that set none of their own.
     */
    public void addDefaultCookingPlace(@org.jetbrains.annotations.NotNull CookingPlaceType cookingPlaceType,
                                       @org.jetbrains.annotations.NotNull CookingPlaceTypeSettings settings) {
        updating();
        // A second call for the same type replaces the settings of the first, for example two
        // calls for one type leave only the later settings.
        defaultCookingPlaceMap.put(cookingPlaceType, settings);
        update();
    }

    @Nullable
    public CashRegister getCashRegister() {
        return cashRegister;
    }

    public void setCashRegister(@Nullable CashRegister cashRegister) {
        updating();
        this.cashRegister = cashRegister;
        update();
    }

    @Nullable
    public Table getDefaultTable() {
        return defaultTable;
    }

    public void setDefaultTable(@Nullable Table defaultTable) {
        updating();
        this.defaultTable = defaultTable;
        update();
    }

    @Nullable
    public PaymentType getDefaultPaymentType() {
        return defaultPaymentType;
    }

    public void setDefaultPaymentType(@Nullable PaymentType defaultPaymentType) {
        updating();
        this.defaultPaymentType = defaultPaymentType;
        update();
    }

    /** Sections of the group (the live set). */
    @org.jetbrains.annotations.NotNull
    public Set<RestaurantSection> getRestaurantSections() {
        return restaurantSections;
    }

    /** Points of sale of the group (the live set). */
    @org.jetbrains.annotations.NotNull
    public Set<PointOfSale> getPointsOfSale() {
        return pointsOfSale;
    }

    /** Tables of the group (the live list). */
    @org.jetbrains.annotations.NotNull
    public EntityList<Table> getTables() {
        return tables;
    }

    /**
     * Tables go through the same updating()/update() pair as the other mutators, unlike additions
     * made through getTables().
     */
    public void addTable(@org.jetbrains.annotations.NotNull Table table) {
        updating();
        tables.add(table);
        update();
    }
}
