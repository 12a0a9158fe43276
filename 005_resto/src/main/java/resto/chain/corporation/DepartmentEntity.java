package resto.chain.corporation;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.config.Conception;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;
import resto.external.egais.transfer.EgaisConnectionsSettings;
import resto.localization.LocalizedMessages;

/**
 * Department of the corporation in the wide sense: a restaurant, a production, a central store...
 * The department id is its code, unique in the corporation.
 */
@DataClass
public abstract class DepartmentEntity extends CorporatedEntity {

    /**
     * The code the class doc calls unique in the corporation; setDepartmentId stores any value,
     * null included, and checks no uniqueness.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private String departmentId;

    /** Concepts the department works under. */
    @Updatable
    @org.hibernate.validator.NotNull
    @org.jetbrains.annotations.NotNull
    private Set<Conception> conceptions = new HashSet<>();

    /** Подключения подразделения к УТМ ЕГАИС; null, если обмена с ЕГАИС нет. */
    @Updatable
    @DefaultNull
    @Nullable
    private EgaisConnectionsSettings egaisConnectionsSettings;

    /** The account the VAT of the department's sales is accumulated on. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account vatAccumulator;

    /** The id of the department in the chain's cloud service (CRM); null until the licence gives one. */
    @Updatable
    @DefaultNull
    @Nullable
    private String crmId;

    /** The accounting reason code (KPP) of the department, when it has its own. */
    @Updatable
    @DefaultNull
    @Nullable
    private String accountingReasonCode;

    @ConstructorWithoutArgs
    protected DepartmentEntity() {
    }

    protected DepartmentEntity(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable CorporatedEntity parent) {
        super(id, name, parent);
    }

    protected DepartmentEntity(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name, @Nullable CorporatedEntity parent) {
        super(id, name, parent);
    }

    /** The department itself. */
    @org.jetbrains.annotations.NotNull
    public DepartmentEntity getDepartment() {
        // A department is its own department, so code that asks a thing for its department works
        // when the thing is the department.
        return this;
    }

    @Nullable
    public Account getVatAccumulator() {
        return vatAccumulator;
    }

    /**
     * Like every setter here, it changes the field only between updating() and update(); new
     * setters should keep that order.
     */
    public void setVatAccumulator(@Nullable Account vatAccumulator) {
        updating();
        this.vatAccumulator = vatAccumulator;
        update();
    }

    @Nullable
    public String getCrmId() {
        return crmId;
    }

    @Nullable
    public String getAccountingReasonCode() {
        return accountingReasonCode;
    }

    @Nullable
    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(@Nullable String departmentId) {
        updating();
        this.departmentId = departmentId;
        update();
    }

    @Updatable
    @DefaultNull
    @Nullable
    private String shortName;

    /** Short name of the department, for reports. */
    @Nullable
    public String getShortName() {
        return shortName;
    }

    /** The live set of the department's concepts. */
    @org.jetbrains.annotations.NotNull
    public Set<Conception> getConceptions() {
        // The set itself, not a copy: callers' additions and removals go straight into the field,
        // without updating() or update().
        return conceptions;
    }

    @Nullable
    public EgaisConnectionsSettings getEgaisConnectionsSettings() {
        return egaisConnectionsSettings;
    }

    public void setEgaisConnectionsSettings(@Nullable EgaisConnectionsSettings egaisConnectionsSettings) {
        updating();
        this.egaisConnectionsSettings = egaisConnectionsSettings;
        update();
    }

    /** Юрлицо, к которому относится подразделение: ближайшее юрлицо среди его родителей. */
    @Nullable
    public JurPerson getJurPerson() {
        // Starts at the parent, not at this, and walks up until getParent() gives null; the
        // nearest legal person wins, null if the chain has none.
        for (CorporatedEntity entity = getParent(); entity != null; entity = entity.getParent()) {
            if (entity instanceof JurPerson) {
                return (JurPerson) entity;
            }
        }
        return null;
    }

    /** Само подразделение или ближайший из его родителей, у которого задан GLN; null, если такого нет. */
    @Nullable
    public CorporatedEntity getFirstNotNullGlnEntity() {
        // Starts at this, so the department's own GLN takes precedence over any parent's.
        for (CorporatedEntity entity = this; entity != null; entity = entity.getParent()) {
            if (entity.getGln() != null) {
                return entity;
            }
        }
        return null;
    }

    /** GLN подразделения или ближайшего из его родителей, у которого он задан. */
    @Nullable
    public String getFirstNotNullGln() {
        CorporatedEntity entity = getFirstNotNullGlnEntity();
        // Null both when no entity in the chain has a GLN and when the found entity's GLN reads
        // null.
        return entity == null ? null : entity.getGln();
    }

    /**
     * Whether products of this department may be made by assembly charts.
     */
    public boolean mayUseAssemblyCharts() {
        // Always true here; subclasses may override it to forbid assembly charts.
        return true;
    }
}
