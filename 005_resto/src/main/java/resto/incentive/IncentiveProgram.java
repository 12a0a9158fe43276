/*
 * Holds a persisted employee incentive program: its activity flags and availability dates, who
 * takes part, which sales count (roles, cooking places, sections, departments, payment types,
 * products) and how compensation is set out by revenue levels or amounts sold. The accessors only
 * store and return fields and compute no pay. The collection setters turn null into a new empty
 * set or map, so the collection getters never return null. paymentTypes is the exception, where
 * null keeps its own meaning. Date setters pass values through DateUtils.copyDate, while date
 * getters return the stored field directly. searchInfo is created on first read.
 */
package resto.incentive;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.CookingPlaceType;
import resto.config.RestaurantSection;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.Role;
import resto.front.User;
import resto.front.payment.PaymentType;
import resto.utils.DateUtils;

/**
 * Программа стимулирования сотрудников, по которой им начисляются выплаты.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class IncentiveProgram extends LocalizableNamePersistedEntity {
    @DefaultNull
    @Nullable
    private String comment;

    /**
     * Plain flag; the accessors neither check it against the availability dates nor change it.
     */
    private boolean active;

    /** An informational program is shown to the employees but pays nothing. */
    private boolean informational;

    /**
     * availableFrom and availableTo are independent nullable fields, and the class keeps no rule
     * tying one to the other.
     */
    @DefaultNull
    @Nullable
    private Date availableFrom;

    @DefaultNull
    @Nullable
    private Date availableTo;

    /** The roles whose employees take part; empty: all. */
    @NotNull
    private Set<Role> selectedRoles = Sets.newHashSet();

    /** The employees who take part besides those of the roles. */
    @NotNull
    private Set<User> employees = Sets.newHashSet();

    /**
     * IncentiveType declares only ORDER, so this holds ORDER or null.
     */
    @DefaultNull
    @Nullable
    private IncentiveType incentiveType;

    /** The cooking place types whose sales count; empty: all. */
    @NotNull
    private Set<CookingPlaceType> cookingPlaces = Sets.newHashSet();

    /** The restaurant sections whose sales count; empty: all. */
    @NotNull
    private Set<RestaurantSection> restaurantSections = Sets.newHashSet();

    /**
     * CalculationType declares only PERCENT, so this holds PERCENT or null.
     */
    @DefaultNull
    @Nullable
    private CalculationType calculationType;

    /**
     * CompensationType declares only REVENUE_LEVEL, so this holds REVENUE_LEVEL or null.
     */
    @DefaultNull
    @Nullable
    private CompensationType compensationType;

    /**
     * Kept next to the revenue and quantity maps; the class sets no rule about which of them
     * applies.
     */
    @DefaultNull
    @Nullable
    private BigDecimal fixedCompensationValue;

    /**
     * RevenueCalculationType declares no constants, so this field can only hold null. The same
     * holds for revenueKpiType and distributionType below.
     */
    @DefaultNull
    @Nullable
    private RevenueCalculationType revenueCalculationType;

    @DefaultNull
    @Nullable
    private RevenueKpiType revenueKpiType;

    @DefaultNull
    @Nullable
    private DistributionType distributionType;

    /**
     * Starts false like every boolean field here; quantityPayOnce below is a separate flag.
     */
    private boolean revenuePayOnce;

    @DefaultNull
    @Nullable
    private Date revenueStartDate;

    @DefaultNull
    @Nullable
    private Date revenueEndDate;

    /** The compensation for each level of the revenue. */
    @NotNull
    private Map<BigDecimal, BigDecimal> revenueCompensationMap = Maps.newHashMap();

    /** The names of the levels of the revenue. */
    @NotNull
    private Map<BigDecimal, String> revenueLevelNames = Maps.newHashMap();

    private boolean revenueAmountTypeFrom;

    private boolean quantityPayOnce;

    /** The compensation for the amounts sold of each category, group or product. */
    @NotNull
    private Map<Object, AmountPercent> quantityCompensationMap = Maps.newHashMap();

    /** The departments the program applies in. */
    @NotNull
    private Set<DepartmentEntity> departments = Sets.newHashSet();

    /**
     * Stays null until it is set or first read through getSearchInfo, which fills it with an empty
     * SearchInfo.
     */
    @DefaultNull
    @Nullable
    private SearchInfo searchInfo;

    /** The payment types whose sales count; null: all (no filtering). */
    @DefaultNull
    @Nullable
    private Set<PaymentType> paymentTypes;

    /** The program this one is a part of. */
    @DefaultNull
    @Nullable
    private IncentiveProgram mainProgram;

    /**
     * Leaves every collection as a new empty set or map, the nullable fields null and the booleans
     * false, so the collection getters work before any setter runs.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public IncentiveProgram() {
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isInformational() {
        return informational;
    }

    public void setInformational(boolean informational) {
        this.informational = informational;
    }

    @Nullable
    public Date getAvailableFrom() {
        return availableFrom;
    }

    public void setAvailableFrom(@Nullable Date availableFrom) {
        // Null is accepted. The revenue date setters pass their values through DateUtils.copyDate
        // the same way.
        this.availableFrom = DateUtils.copyDate(availableFrom);
    }

    @Nullable
    public Date getAvailableTo() {
        // Returns the stored Date itself, so changing it changes this program.
        return availableTo;
    }

    public void setAvailableTo(@Nullable Date availableTo) {
        this.availableTo = DateUtils.copyDate(availableTo);
    }

    /**
     * Returns the live set, so adding a role through it changes who takes part.
     */
    @NotNull
    public Set<Role> getSelectedRoles() {
        return selectedRoles;
    }

    /** null: none. */
    public void setSelectedRoles(@Nullable Set<Role> selectedRoles) {
        // Replacing null with a new empty set keeps getSelectedRoles non-null. A non-null set is
        // stored as given, so the caller's later changes to it show here. The other collection
        // setters below follow the same rule.
        this.selectedRoles = selectedRoles == null ? Sets.newHashSet() : selectedRoles;
    }

    @NotNull
    public Set<User> getEmployees() {
        return employees;
    }

    /** null: none. */
    public void setEmployees(@Nullable Set<User> employees) {
        this.employees = employees == null ? Sets.newHashSet() : employees;
    }

    @Nullable
    public IncentiveType getIncentiveType() {
        return incentiveType;
    }

    public void setIncentiveType(@Nullable IncentiveType incentiveType) {
        this.incentiveType = incentiveType;
    }

    @NotNull
    public Set<CookingPlaceType> getCookingPlaces() {
        return cookingPlaces;
    }

    /** null: none. */
    public void setCookingPlaces(@Nullable Set<CookingPlaceType> cookingPlaces) {
        this.cookingPlaces = cookingPlaces == null ? Sets.newHashSet() : cookingPlaces;
    }

    @NotNull
    public Set<RestaurantSection> getRestaurantSections() {
        return restaurantSections;
    }

    /** null: none. */
    public void setRestaurantSections(@Nullable Set<RestaurantSection> restaurantSections) {
        this.restaurantSections = restaurantSections == null ? Sets.newHashSet() : restaurantSections;
    }

    @Nullable
    public CalculationType getCalculationType() {
        return calculationType;
    }

    public void setCalculationType(@Nullable CalculationType calculationType) {
        this.calculationType = calculationType;
    }

    @Nullable
    public CompensationType getCompensationType() {
        return compensationType;
    }

    public void setCompensationType(@Nullable CompensationType compensationType) {
        this.compensationType = compensationType;
    }

    @Nullable
    public BigDecimal getFixedCompensationValue() {
        return fixedCompensationValue;
    }

    public void setFixedCompensationValue(@Nullable BigDecimal fixedCompensationValue) {
        this.fixedCompensationValue = fixedCompensationValue;
    }

    @Nullable
    public RevenueCalculationType getRevenueCalculationType() {
        return revenueCalculationType;
    }

    public void setRevenueCalculationType(@Nullable RevenueCalculationType revenueCalculationType) {
        this.revenueCalculationType = revenueCalculationType;
    }

    @Nullable
    public RevenueKpiType getRevenueKpiType() {
        return revenueKpiType;
    }

    public void setRevenueKpiType(@Nullable RevenueKpiType revenueKpiType) {
        this.revenueKpiType = revenueKpiType;
    }

    @Nullable
    public DistributionType getDistributionType() {
        return distributionType;
    }

    public void setDistributionType(@Nullable DistributionType distributionType) {
        this.distributionType = distributionType;
    }

    public boolean isRevenuePayOnce() {
        return revenuePayOnce;
    }

    public void setRevenuePayOnce(boolean revenuePayOnce) {
        this.revenuePayOnce = revenuePayOnce;
    }

    @Nullable
    public Date getRevenueStartDate() {
        return revenueStartDate;
    }

    public void setRevenueStartDate(@Nullable Date revenueStartDate) {
        this.revenueStartDate = DateUtils.copyDate(revenueStartDate);
    }

    @Nullable
    public Date getRevenueEndDate() {
        return revenueEndDate;
    }

    public void setRevenueEndDate(@Nullable Date revenueEndDate) {
        this.revenueEndDate = DateUtils.copyDate(revenueEndDate);
    }

    @NotNull
    public Map<BigDecimal, BigDecimal> getRevenueCompensationMap() {
        // Returns the live map, so puts and removes through it change this program.
        return revenueCompensationMap;
    }

    /** null: none. */
    public void setRevenueCompensationMap(@Nullable Map<BigDecimal, BigDecimal> revenueCompensationMap) {
        this.revenueCompensationMap = revenueCompensationMap == null ? Maps.newHashMap() : revenueCompensationMap;
    }

    @NotNull
    public Map<BigDecimal, String> getRevenueLevelNames() {
        return revenueLevelNames;
    }

    /** null: none. */
    public void setRevenueLevelNames(@Nullable Map<BigDecimal, String> revenueLevelNames) {
        this.revenueLevelNames = revenueLevelNames == null ? Maps.newHashMap() : revenueLevelNames;
    }

    public boolean isRevenueAmountTypeFrom() {
        return revenueAmountTypeFrom;
    }

    public void setRevenueAmountTypeFrom(boolean revenueAmountTypeFrom) {
        this.revenueAmountTypeFrom = revenueAmountTypeFrom;
    }

    public boolean isQuantityPayOnce() {
        return quantityPayOnce;
    }

    public void setQuantityPayOnce(boolean quantityPayOnce) {
        this.quantityPayOnce = quantityPayOnce;
    }

    @NotNull
    public Map<Object, AmountPercent> getQuantityCompensationMap() {
        // Keys are typed as Object, so any key type is accepted without a check.
        return quantityCompensationMap;
    }

    /** null: none. */
    public void setQuantityCompensationMap(@Nullable Map<Object, AmountPercent> quantityCompensationMap) {
        this.quantityCompensationMap = quantityCompensationMap == null ? Maps.newHashMap() : quantityCompensationMap;
    }

    @NotNull
    public Set<DepartmentEntity> getDepartments() {
        // Returns the same set that setDepartments stored, or the empty set made in its place for
        // null.
        return departments;
    }

    /** null: none. */
    public void setDepartments(@Nullable Set<DepartmentEntity> departments) {
        this.departments = departments == null ? Sets.newHashSet() : departments;
    }

    /** The products the program pays for (a new program chooses none). */
    @NotNull
    public SearchInfo getSearchInfo() {
        // Creates and stores an empty SearchInfo on first read, with a null search type and no
        // elements. Later reads return that same instance, so edits to it are kept.
        if (searchInfo == null) {
            searchInfo = new SearchInfo();
        }
        return searchInfo;
    }

    public void setSearchInfo(@Nullable SearchInfo searchInfo) {
        // Null is stored as it is; the next getSearchInfo call then creates a fresh empty
        // SearchInfo and drops the earlier choice.
        this.searchInfo = searchInfo;
    }

    @Nullable
    public Set<PaymentType> getPaymentTypes() {
        return paymentTypes;
    }

    public void setPaymentTypes(@Nullable Set<PaymentType> paymentTypes) {
        // Unlike the other collection setters, this one keeps null: null turns filtering off,
        // while an empty set is stored too and counts as filtering.
        this.paymentTypes = paymentTypes;
    }

    @Nullable
    public IncentiveProgram getMainProgram() {
        return mainProgram;
    }

    public void setMainProgram(@Nullable IncentiveProgram mainProgram) {
        this.mainProgram = mainProgram;
    }

    /** Whether only the sales of some payment types count. */
    public boolean isFilteringByPaymentTypes() {
        // Only null means no filtering; an empty set still gives true. Example:
        // setPaymentTypes(new HashSet<>()) makes this true, and setPaymentTypes(null) makes it
        // false.
        return paymentTypes != null;
    }
}
