/*
 * Holds one incentive program definition as a mutable bean, with one getter and one setter per
 * private field and no logic linking the fields, so callers may set them in any order. The four
 * date setters pass their argument through DateUtils.copyDate before storing it, while every
 * getter returns the stored reference as it is. List and map setters keep the caller's collection
 * reference, so the caller and this object share that collection. Nothing in the class checks that
 * values agree with each other, for example that revenueStartDate precedes revenueEndDate.
 */
package resto.transfer.menu;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.incentive.AmountPercent;
import resto.incentive.CalculationType;
import resto.incentive.CompensationType;
import resto.incentive.DistributionType;
import resto.incentive.IncentiveType;
import resto.incentive.RevenueCalculationType;
import resto.incentive.RevenueKpiType;
import resto.incentive.SearchType;
import resto.utils.DateUtils;

@DataClass
public class ExternalIncentiveProgram {

    /**
     * With the implicit no-argument constructor, every object and boxed field starts as null and
     * deleted, active, informational and revenueAmountTypeFrom start as false until a setter runs.
     */
    private String id;
    private boolean deleted;
    private String name;
    private String comment;
    private boolean active;
    private boolean informational;
    private Date availableFrom;
    private Date availableTo;
    private List<String> employees;
    @NotNull
    private IncentiveType incentiveType;
    private List<String> cookingPlaceIds;
    private List<String> restaurantSections;
    @NotNull
    private CalculationType calculationType;
    private CompensationType compensationType;
    private BigDecimal fixedCompensationValue;
    private RevenueCalculationType revenueCalculationType;
    private RevenueKpiType revenueKPIType;
    private DistributionType distributionType;
    /**
     * This is boxed rather than primitive, so it has three states: null, true and false; unboxing
     * it, for example in an if condition, throws NullPointerException while it is null. The same
     * holds for quantityPayOnce.
     */
    private Boolean revenuePayOnce;
    private Date revenueStartDate;
    private Date revenueEndDate;
    /**
     * BigDecimal keys are compared with equals, which takes scale into account, so 100 and 100.00
     * are different keys here and in revenueNames; a lookup with new BigDecimal("100.00") misses
     * an entry stored under new BigDecimal("100").
     */
    private Map<BigDecimal, BigDecimal> revenueCompensationMap;
    private Map<BigDecimal, String> revenueNames;
    private boolean revenueAmountTypeFrom;
    private Boolean quantityPayOnce;
    /**
     * Keys are plain strings, so matching depends on exact string equality with whatever
     * identifiers the caller stores.
     */
    private Map<String, AmountPercent> quantityCompensationMap;
    private List<String> departments;
    private List<String> selectedRoles;
    private SearchType searchInfo;
    private List<String> searchInfoItems;
    private List<String> paymentTypes;
    private String mainProgram;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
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

    public Date getAvailableFrom() {
        return availableFrom;
    }

    public void setAvailableFrom(Date availableFrom) {
        // Only the date setters go through DateUtils.copyDate; how it treats a null argument is
        // decided there, and setAvailableTo, setRevenueStartDate and setRevenueEndDate declare
        // null as an allowed argument.
        this.availableFrom = DateUtils.copyDate(availableFrom);
    }

    public Date getAvailableTo() {
        // The stored Date is returned directly, so calling a mutator such as setTime on the result
        // changes the value held in this object.
        return availableTo;
    }

    public void setAvailableTo(@Nullable Date availableTo) {
        this.availableTo = DateUtils.copyDate(availableTo);
    }

    public List<String> getEmployees() {
        return employees;
    }

    public void setEmployees(List<String> employees) {
        // The list is stored by reference, not copied, so adding to or clearing the passed list
        // later also changes what getEmployees returns. The other list and map setters behave the
        // same way.
        this.employees = employees;
    }

    @NotNull
    public IncentiveType getIncentiveType() {
        return incentiveType;
    }

    public void setIncentiveType(@NotNull IncentiveType incentiveType) {
        this.incentiveType = incentiveType;
    }

    public List<String> getCookingPlaceIds() {
        return cookingPlaceIds;
    }

    public void setCookingPlaceIds(@Nullable List<String> cookingPlaceIds) {
        this.cookingPlaceIds = cookingPlaceIds;
    }

    public List<String> getRestaurantSections() {
        return restaurantSections;
    }

    public void setRestaurantSections(@Nullable List<String> restaurantSections) {
        this.restaurantSections = restaurantSections;
    }

    @NotNull
    public CalculationType getCalculationType() {
        return calculationType;
    }

    public void setCalculationType(@NotNull CalculationType calculationType) {
        this.calculationType = calculationType;
    }

    public CompensationType getCompensationType() {
        return compensationType;
    }

    public void setCompensationType(CompensationType compensationType) {
        this.compensationType = compensationType;
    }

    public BigDecimal getFixedCompensationValue() {
        return fixedCompensationValue;
    }

    public void setFixedCompensationValue(BigDecimal fixedCompensationValue) {
        this.fixedCompensationValue = fixedCompensationValue;
    }

    public RevenueCalculationType getRevenueCalculationType() {
        return revenueCalculationType;
    }

    public void setRevenueCalculationType(RevenueCalculationType revenueCalculationType) {
        this.revenueCalculationType = revenueCalculationType;
    }

    public RevenueKpiType getRevenueKPIType() {
        return revenueKPIType;
    }

    public void setRevenueKPIType(RevenueKpiType revenueKPIType) {
        this.revenueKPIType = revenueKPIType;
    }

    public DistributionType getDistributionType() {
        return distributionType;
    }

    public void setDistributionType(@Nullable DistributionType distributionType) {
        this.distributionType = distributionType;
    }

    /**
     * Returns the boxed value, which may be null; comparing it with Boolean.TRUE.equals avoids the
     * unboxing failure.
     */
    public Boolean getRevenuePayOnce() {
        return revenuePayOnce;
    }

    public void setRevenuePayOnce(Boolean revenuePayOnce) {
        this.revenuePayOnce = revenuePayOnce;
    }

    public Date getRevenueStartDate() {
        return revenueStartDate;
    }

    public void setRevenueStartDate(@Nullable Date revenueStartDate) {
        this.revenueStartDate = DateUtils.copyDate(revenueStartDate);
    }

    public Date getRevenueEndDate() {
        return revenueEndDate;
    }

    public void setRevenueEndDate(@Nullable Date revenueEndDate) {
        this.revenueEndDate = DateUtils.copyDate(revenueEndDate);
    }

    public Map<BigDecimal, BigDecimal> getRevenueCompensationMap() {
        return revenueCompensationMap;
    }

    public void setRevenueCompensationMap(Map<BigDecimal, BigDecimal> revenueCompensationMap) {
        this.revenueCompensationMap = revenueCompensationMap;
    }

    public Map<BigDecimal, String> getRevenueNames() {
        return revenueNames;
    }

    public void setRevenueNames(Map<BigDecimal, String> revenueNames) {
        this.revenueNames = revenueNames;
    }

    /**
     * Unlike the pay-once flags, this is a primitive boolean, so an unset value reads as false and
     * cannot be told apart from an explicit false.
     */
    public boolean isRevenueAmountTypeFrom() {
        return revenueAmountTypeFrom;
    }

    public void setRevenueAmountTypeFrom(boolean revenueAmountTypeFrom) {
        this.revenueAmountTypeFrom = revenueAmountTypeFrom;
    }

    public Boolean getQuantityPayOnce() {
        return quantityPayOnce;
    }

    public void setQuantityPayOnce(Boolean quantityPayOnce) {
        this.quantityPayOnce = quantityPayOnce;
    }

    public Map<String, AmountPercent> getQuantityCompensationMap() {
        return quantityCompensationMap;
    }

    public void setQuantityCompensationMap(Map<String, AmountPercent> quantityCompensationMap) {
        this.quantityCompensationMap = quantityCompensationMap;
    }

    public List<String> getDepartments() {
        return departments;
    }

    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }

    public List<String> getSelectedRoles() {
        return selectedRoles;
    }

    public void setSelectedRoles(List<String> selectedRoles) {
        this.selectedRoles = selectedRoles;
    }

    public SearchType getSearchInfo() {
        return searchInfo;
    }

    public void setSearchInfo(SearchType searchInfo) {
        this.searchInfo = searchInfo;
    }

    public List<String> getSearchInfoItems() {
        return searchInfoItems;
    }

    public void setSearchInfoItems(List<String> searchInfoItems) {
        this.searchInfoItems = searchInfoItems;
    }

    public List<String> getPaymentTypes() {
        return paymentTypes;
    }

    public void setPaymentTypes(List<String> paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    public String getMainProgram() {
        return mainProgram;
    }

    public void setMainProgram(@Nullable String mainProgram) {
        this.mainProgram = mainProgram;
    }

    /**
     * Read and written like any other flag; nothing in this class hides or rejects other data when
     * deleted is true, so callers that must skip deleted programs have to test it themselves.
     */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
