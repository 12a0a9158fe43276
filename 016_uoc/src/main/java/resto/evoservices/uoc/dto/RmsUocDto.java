/*
 * Restaurant-server payload that extends the shared server fields with a chain identifier, an
 * optional department and optional lists of groups, points of sale, restaurant sections, cash
 * registers, terminals and older delivery terminals. Each list is set and read as a plain
 * reference, and any of them may be null. toString summarises the object by revision, department
 * name and the size of each collection.
 */
package resto.evoservices.uoc.dto;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import resto.utils.collect.CollectionsUtil;

public class RmsUocDto extends BaseServerUocDto {
    /**
     * Set only by the public constructor; the protected one leaves it null.
     */
    @Nullable
    private String chainCrmId;

    @Nullable
    private DepartmentUocDto department;
    @Nullable
    private List<GroupUocDto> groups;
    @Nullable
    private List<PointOfSaleUocDto> pointsOfSale;
    @Nullable
    private List<RestaurantSectionUocDto> restaurantSections;
    @Nullable
    private List<CashRegisterUocDto> cashRegisters;
    @Nullable
    private List<TerminalUocDto> terminals;
    /**
     * Its entries have the DeliveryTerminalUocDto shape that the convert method produces from a
     * DeliveryTerminal.
     */
    @Nullable
    private List<DeliveryTerminalUocDto> oldDeliveryTerminals;

    /**
     * Leaves chainCrmId and every other field at its default of null or zero; it can be reached
     * only from subclasses and this package.
     */
    protected RmsUocDto() {
    }

    /**
     * chainCrmId may be null, and all other fields stay unset until their setters run.
     */
    public RmsUocDto(@Nullable String chainCrmId) {
        this.chainCrmId = chainCrmId;
    }

    @Nullable
    public DepartmentUocDto getDepartment() {
        return department;
    }

    public void setDepartment(@Nullable DepartmentUocDto department) {
        this.department = department;
    }

    @Nullable
    public List<GroupUocDto> getGroups() {
        return groups;
    }

    public void setGroups(@Nullable List<GroupUocDto> groups) {
        this.groups = groups;
    }

    @Nullable
    public List<PointOfSaleUocDto> getPointsOfSale() {
        return pointsOfSale;
    }

    public void setPointsOfSale(@Nullable List<PointOfSaleUocDto> pointsOfSale) {
        this.pointsOfSale = pointsOfSale;
    }

    @Nullable
    public List<RestaurantSectionUocDto> getRestaurantSections() {
        return restaurantSections;
    }

    public void setRestaurantSections(@Nullable List<RestaurantSectionUocDto> restaurantSections) {
        this.restaurantSections = restaurantSections;
    }

    @Nullable
    public List<CashRegisterUocDto> getCashRegisters() {
        return cashRegisters;
    }

    public void setCashRegisters(@Nullable List<CashRegisterUocDto> cashRegisters) {
        this.cashRegisters = cashRegisters;
    }

    @Nullable
    public List<TerminalUocDto> getTerminals() {
        return terminals;
    }

    public void setTerminals(@Nullable List<TerminalUocDto> terminals) {
        this.terminals = terminals;
    }

    @Nullable
    public List<DeliveryTerminalUocDto> getOldDeliveryTerminals() {
        return oldDeliveryTerminals;
    }

    public void setOldDeliveryTerminals(@Nullable List<DeliveryTerminalUocDto> oldDeliveryTerminals) {
        this.oldDeliveryTerminals = oldDeliveryTerminals;
    }

    @Override
    public String toString() {
        // Shows the department by name only, printing null when it is absent, and shows each
        // collection, inherited ones included, by size; the chain id and the force-import flag are
        // left out.
        return "RmsUocDto{" + "revision=" + getRevision() + ", department=" +
                ((department == null) ? null : department.getName()) + ", users=" +
                CollectionsUtil.tryGetSizeNullable(getUsers()) + ", groups=" +
                CollectionsUtil.tryGetSizeNullable(groups) + ", pointsOfSale=" +
                CollectionsUtil.tryGetSizeNullable(pointsOfSale) + ", restaurantSections=" +
                CollectionsUtil.tryGetSizeNullable(restaurantSections) + ", cashRegisters=" +
                CollectionsUtil.tryGetSizeNullable(cashRegisters) + ", terminals=" +
                CollectionsUtil.tryGetSizeNullable(terminals) + ", oldDeliveryTerminals=" +
                CollectionsUtil.tryGetSizeNullable(oldDeliveryTerminals) + ", executedScripts=" +
                CollectionsUtil.tryGetSizeNullable(getExecutedScripts()) + ", serverChangeSet=" +
                CollectionsUtil.tryGetSizeNullable(getServerChangeSet()) + ", passwordHashes=" +
                CollectionsUtil.tryGetSizeNullable(getPasswordHashes()) + '}';
    }
}
