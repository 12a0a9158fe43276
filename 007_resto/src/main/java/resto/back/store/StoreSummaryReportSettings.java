/*
 * Persistent, cached settings for a store operations report. The entity holds a localizable name
 * and comment, a grouping, a filter, per-column captions, a default-report flag, a system name and
 * the user who last updated it. createDefault is the factory for a built-in report: it fills a new
 * filter with transaction types and a data direction, fills a new grouping with detalizations,
 * then builds the entity and marks it as a default report with its system name. Only the two
 * comment setters wrap their change in updating() and update(). The other setters assign directly.
 */
package resto.back.store;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionType;
import resto.back.reports.StoreDataDirection;
import resto.back.reports.store_operations.StoreOperationsColumnNames;
import resto.back.reports.store_operations.StoreOperationsDetalization;
import resto.back.reports.store_operations.StoreOperationsReportFilter;
import resto.back.reports.store_operations.StoreOperationsReportGrouping;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.LocalizableValue;
import resto.db.ObsoleteFields;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.User;
import resto.localization.LocalizedMessages;

/**
 * Настройки отчета по складу.<br>
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
@ObsoleteFields({"columnCaptions"})
public class StoreSummaryReportSettings extends LocalizableNamePersistedEntity {
    // Set to true by createDefault. Otherwise it stays false unless setDefaultReport changes it.
    @DefaultBool(false)
    private boolean defaultReport;
    // Stored and returned exactly as given, with no updating() or update() around the change.
    @DefaultNull
    private User lastUpdateUser = null;
    // Written only by createDefault in this class, so reports built through the public constructor
    // keep it null.
    @DefaultNull
    @Nullable
    private String systemName; // Системное название отчета

    // The constructor builds this from a resource id. setComment replaces it with a new
    // LocalizableValue made from the argument, and setCommentLocal changes the held instance in
    // place.
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private LocalizableValue comment;

    /**
     * Группировка
     */
    @NotNull
    @Updatable
    @org.jetbrains.annotations.NotNull
    private StoreOperationsReportGrouping grouping;

    /**
     * Условия
     */
    @NotNull
    @Updatable
    @org.jetbrains.annotations.NotNull
    private StoreOperationsReportFilter filter;

    /**
     * Заголовки для колонок
     */
    @NotNull
    @Updatable
    @org.jetbrains.annotations.NotNull
    private Map<StoreOperationsColumnNames, String> columnCaptions = new EnumMap<>(StoreOperationsColumnNames.class);

    // Leaves comment, grouping and filter null, despite their not-null contracts, so they must be
    // assigned before their getters are used. columnCaptions still gets an empty EnumMap from its
    // field initializer.
    @ConstructorWithoutArgs
    protected StoreSummaryReportSettings() {
        this.comment = null;
        this.grouping = null;
        this.filter = null;
    }

    // The name goes to the superclass together with the id, while the comment is wrapped from its
    // own resource id. The grouping and filter references are kept as passed, so later changes to
    // those objects show through this entity.
    public StoreSummaryReportSettings(Guid id,
                                      LocalizedMessages nameResourceId,
                                      LocalizedMessages commentResourceId,
                                      @org.jetbrains.annotations.NotNull StoreOperationsReportGrouping grouping,
                                      @org.jetbrains.annotations.NotNull StoreOperationsReportFilter filter) {
        super(id, nameResourceId);
        this.comment = new LocalizableValue(commentResourceId);
        this.grouping = grouping;
        this.filter = filter;
    }

    public boolean isDefaultReport() {
        return defaultReport;
    }

    public void setDefaultReport(boolean defaultReport) {
        this.defaultReport = defaultReport;
    }

    public User getLastUpdateUser() {
        return lastUpdateUser;
    }

    public void setLastUpdateUser(User lastUpdateUser) {
        this.lastUpdateUser = lastUpdateUser;
    }

    // Needs comment to be non-null, which holds after either public path but not right after the
    // no-arg constructor.
    public String getCommentLocal() {
        return comment.getValue();
    }

    // Stores a new LocalizableValue built from the argument rather than the caller's instance, so
    // the caller cannot later change this entity through its own reference.
    public void setComment(@org.jetbrains.annotations.NotNull LocalizableValue comment) {
        updating();
        this.comment = new LocalizableValue(comment);
        update();
    }

    // Changes the custom value of the existing LocalizableValue instead of replacing it, so
    // comment must already be set. Null is accepted.
    public void setCommentLocal(@Nullable String comment) {
        updating();
        this.comment.setCustomValue(comment);
        update();
    }

    @org.jetbrains.annotations.NotNull
    public StoreOperationsReportGrouping getGrouping() {
        return grouping;
    }

    // Plain assignment, unlike the comment setters, which call updating() and update().
    public void setGrouping(@org.jetbrains.annotations.NotNull StoreOperationsReportGrouping grouping) {
        this.grouping = grouping;
    }

    @org.jetbrains.annotations.NotNull
    public StoreOperationsReportFilter getFilter() {
        return filter;
    }

    public void setFilter(@org.jetbrains.annotations.NotNull StoreOperationsReportFilter filter) {
        this.filter = filter;
    }

    // Builds a fresh filter and grouping and copies the given collections into them with addAll.
    // Two transaction types and one detalization therefore give a filter holding those two types
    // and a grouping holding that one detalization, with no shared collection.
    public static StoreSummaryReportSettings createDefault(Guid id,
                                                           @NonNls String systemName,
                                                           @org.jetbrains.annotations.NotNull LocalizedMessages nameResourceId,
                                                           @org.jetbrains.annotations.NotNull LocalizedMessages descriptionResourceId,
                                                           Collection<StoreOperationsDetalization> detalizations,
                                                           Collection<TransactionType> transactionTypes,
                                                           StoreDataDirection dataDirection) {
        final StoreOperationsReportFilter filter = new StoreOperationsReportFilter();
        filter.getTransactionTypes().addAll(transactionTypes);
        filter.setDataDirection(dataDirection);
        final StoreOperationsReportGrouping grouping = new StoreOperationsReportGrouping();
        grouping.getDetalizations().addAll(detalizations);
        final StoreSummaryReportSettings storeSummaryReportSettings = new StoreSummaryReportSettings(
                id,
                nameResourceId,
                descriptionResourceId,
                grouping,
                filter
        );
        // Assigned directly because no constructor takes a system name.
        storeSummaryReportSettings.systemName = systemName;
        storeSummaryReportSettings.setDefaultReport(true);
        return storeSummaryReportSettings;
    }

    @org.jetbrains.annotations.NotNull
    public Map<StoreOperationsColumnNames, String> getColumnCaptions() {
        // Returns the live map, not a copy, so callers that change it change this entity without
        // updating() or update().
        return columnCaptions;
    }

    public void setColumnCaptions(@org.jetbrains.annotations.NotNull Map<StoreOperationsColumnNames, String> columnCaptions) {
        // Keeps the caller's map itself, so it may be a map of any type and not the EnumMap the
        // field starts with.
        this.columnCaptions = columnCaptions;
    }
}
