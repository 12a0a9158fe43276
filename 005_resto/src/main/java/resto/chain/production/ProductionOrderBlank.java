/*
 * A persisted, cacheable order blank for one department. It holds a list of product tabs, the
 * period in which the blank applies, a name, a comment and the supplier the products are ordered
 * from. Each setter of an updatable field calls the inherited updating() before the assignment and
 * update() after it. The three franchise id setters assign their field directly. The blank also
 * carries the ids that franchise replication reads and writes through FranchiseReplicatableEntity,
 * and XML writes them under shorter element names.
 */
package resto.chain.production;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableEntity;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * Blank of production orders of a department: tabs of products that the department usually orders
 * from the production.
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductionOrderBlank extends PersistedEntity implements FranchiseReplicatableEntity {

    /**
     * Only the department constructor assigns this field, and nothing else in the class changes
     * it, so a blank built with dates keeps null here.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

    /**
     * Starts as an empty list rather than null, so callers of getBlankTabs can add tabs without a
     * null check.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ProductionOrderBlankTab> blankTabs = new ArrayList<>();

    /** Period in which the blank is used. */
    @Updatable
    @DefaultNull
    @Nullable
    private Date dateStart;

    /**
     * End of the usage period; it stays null after the department constructor until setDateEnd is
     * called.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Date dateEnd;

    /** When the blank was last changed at its source. */
    @DefaultNull
    @Nullable
    private Date dateChanged;

    @Updatable
    @DefaultNull
    @Nullable
    private String blankName;

    @Updatable
    @DefaultNull
    @Nullable
    private String comment;

    /** Supplier the products of the blank are ordered from. */
    @Updatable
    @DefaultNull
    @Nullable
    private User supplier;

    @DefaultNull
    @XmlElement(name = "uniqueId")
    @Nullable
    private Guid franchiseUniqueId;

    @Deprecated
    @DefaultNull
    @XmlElement(name = "originalId")
    @Nullable
    private Guid franchiseOriginalId;

    @DefaultNull
    @XmlElement(name = "masterId")
    @Nullable
    private Guid franchiseMasterId;

    /**
     * No-argument constructor for loading: every field keeps its declared default, so the tab list
     * is empty and the other fields are null.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductionOrderBlank() {
    }

    /**
     * Builds a blank for a period with no department; either date may be null.
     */
    public ProductionOrderBlank(Guid id, @Nullable Date dateStart, @Nullable Date dateEnd) {
        super(id);
        this.dateStart = DateUtils.copyDate(dateStart);
        this.dateEnd = DateUtils.copyDate(dateEnd);
    }

    /**
     * Builds a blank for a department with no period; the dates stay null until setDateStart and
     * setDateEnd are called.
     */
    public ProductionOrderBlank(Guid id, @Nullable DepartmentEntity department) {
        super(id);
        this.department = department;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    /**
     * Returns the live list.
     */
    @org.jetbrains.annotations.NotNull
    public List<ProductionOrderBlankTab> getBlankTabs() {
        return blankTabs;
    }

    @Nullable
    public Date getDateStart() {
        return dateStart;
    }

    /**
     * Calls updating() before the field changes and update() after it, the order every updatable
     * setter in this class keeps.
     */
    public void setDateStart(@Nullable Date dateStart) {
        updating();
        this.dateStart = DateUtils.copyDate(dateStart);
        update();
    }

    @Nullable
    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(@Nullable Date dateEnd) {
        updating();
        this.dateEnd = DateUtils.copyDate(dateEnd);
        update();
    }

    @Nullable
    public Date getDateChanged() {
        return dateChanged;
    }

    public void setDateChanged(@Nullable Date dateChanged) {
        updating();
        this.dateChanged = DateUtils.copyDate(dateChanged);
        update();
    }

    @Nullable
    public String getBlankName() {
        return blankName;
    }

    public void setBlankName(@Nullable String blankName) {
        updating();
        this.blankName = blankName;
        update();
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        updating();
        this.comment = comment;
        update();
    }

    public void setSupplier(@Nullable User supplier) {
        updating();
        this.supplier = supplier;
        update();
    }

    @Nullable
    @Override
    public Guid getFranchiseUniqueId() {
        return franchiseUniqueId;
    }

    /**
     * Unlike the other setters, the franchise id setters change their field without calling
     * updating() and update().
     */
    @Override
    public void setFranchiseUniqueId(@Nullable Guid uniqueId) {
        this.franchiseUniqueId = uniqueId;
    }

    @Deprecated
    @Nullable
    @Override
    public Guid getFranchiseOriginalId() {
        return franchiseOriginalId;
    }

    @Deprecated
    @Override
    public void setFranchiseOriginalId(@Nullable Guid originalId) {
        this.franchiseOriginalId = originalId;
    }

    @Nullable
    @Override
    public Guid getFranchiseMasterId() {
        return franchiseMasterId;
    }

    @Override
    public void setFranchiseMasterId(@Nullable Guid masterId) {
        this.franchiseMasterId = masterId;
    }
}
