package resto.back.reports.olap.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.OlapReports;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.User;
import resto.localization.LocalizedMessages;

/**
 * OLAP report preset: the report type, the grouping and aggregated fields and the filters,
 * saved under a name. A preset of the database setup has a system name; a user's preset has none.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class OlapReportSetting extends LocalizableNamePersistedEntity {

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private OlapReports reportType;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<String> groupByRowFields = new ArrayList<>();

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<String> groupByColFields = new ArrayList<>();

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<String> aggregateFields = new ArrayList<>();

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<String, FilterCriteria<?>> filters = new HashMap<>();

    /** Seen by every user, not only by its owner. */
    @Updatable
    @DefaultBool(false)
    private boolean shared;

    @Updatable
    @DefaultNull
    @Nullable
    private User owner;

    @DefaultNull
    @Nullable
    private String systemName;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected OlapReportSetting() {
        // Left null until the loader fills the fields; before that, getReportType breaks its
        // not-null contract.
        reportType = null;
    }

    public OlapReportSetting(@org.jetbrains.annotations.NotNull OlapReports reportType,
                             @org.jetbrains.annotations.NotNull LocalizedMessages name,
                             @Nullable User owner) {
        // Every new preset gets a fresh id, and its name is localized.
        super(Guid.next(), name);
        this.reportType = reportType;
        // A null owner is allowed here, while the report type and the lists are not.
        this.owner = owner;
    }

    @org.jetbrains.annotations.NotNull
    public OlapReports getReportType() {
        return reportType;
    }

    @org.jetbrains.annotations.NotNull
    public List<String> getGroupByRowFields() {
        // Returns the stored list itself, so changing it skips the updating() and update() pair
        // that the setters run.
        return groupByRowFields;
    }

    public void setGroupByRowFields(@org.jetbrains.annotations.NotNull List<String> groupByRowFields) {
        // Every setter runs updating() before the assignment and update() after it; keep the
        // change between the two.
        updating();
        // The caller's list is kept as it is, not copied, so later changes to it change the
        // preset.
        this.groupByRowFields = groupByRowFields;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public List<String> getGroupByColFields() {
        return groupByColFields;
    }

    public void setGroupByColFields(@org.jetbrains.annotations.NotNull List<String> groupByColFields) {
        updating();
        this.groupByColFields = groupByColFields;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public List<String> getAggregateFields() {
        return aggregateFields;
    }

    public void setAggregateFields(@org.jetbrains.annotations.NotNull List<String> aggregateFields) {
        updating();
        this.aggregateFields = aggregateFields;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public Map<String, FilterCriteria<?>> getFilters() {
        return filters;
    }

    public void setFilters(@org.jetbrains.annotations.NotNull Map<String, FilterCriteria<?>> filters) {
        updating();
        this.filters = filters;
        update();
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        updating();
        this.shared = shared;
        update();
    }

    @Nullable
    public User getOwner() {
        return owner;
    }

    @Nullable
    public String getSystemName() {
        return systemName;
    }

    /**
     * Saving through saveOrUpdateOlapReportPreset refuses a preset without an owner that carries a
     * system name.
     */
    public void setSystemName(@Nullable String systemName) {
        updating();
        this.systemName = systemName;
        update();
    }
}
