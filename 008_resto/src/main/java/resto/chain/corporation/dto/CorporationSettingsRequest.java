/*
 * Carries in one request every part of the corporation settings that the back office changes.
 * These include the tree nodes and stores, cooking places and their stores, replication, period
 * close tasks, document numbering, budget lines, salary, invoice defaults, notifications and
 * images. Any field may be null, and each getter hands back the stored reference as it is.
 * CorporationImageServiceHelper reads the image parts. Signature keys must name existing official
 * employees or the save fails, and the ids listed for deletion clear the signature of every
 * matching employee across the not deleted legal persons.
 */
package resto.chain.corporation.dto;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.documents.DocumentType;
import resto.back.documents.numbering.DocumentNumberingSettings;
import resto.back.employees.SalarySettings;
import resto.back.images.SavedImageRequest;
import resto.back.store.Store;
import resto.chain.corporation.CorporatedEntity;
import resto.chain.corporation.PeriodCloseTask;
import resto.config.CookingPlaceType;
import resto.db.ByValue;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.replication.ReplicationConfig;
import resto.watchdog.notification.NotificationConfiguration;

/**
 * The settings of the corporation that the back office saves at once; a part left null stays as
 * it is.
 */
@DataClass
public class CorporationSettingsRequest {

    /** The nodes of the corporation tree, new or changed. */
    @Nullable
    private List<ByValue<CorporatedEntity>> entities;

    @Nullable
    private List<ByValue<Store>> stores;

    /** Restaurant section id to the id of the store it writes off from. */
    @Nullable
    private Map<Guid, Guid> cookingMap;

    @Nullable
    private List<ByValue<CookingPlaceType>> cookingPlaceTypes;

    @Nullable
    private List<ByValue<ReplicationConfig>> replicationsConfigs;

    @Nullable
    private List<ByValue<PeriodCloseTask>> periodCloseTasksToSchedule;

    /**
     * Ids of the period close tasks to take off the schedule, kept apart from the tasks to
     * schedule above.
     */
    @Nullable
    private List<Guid> periodCloseTasksToRemove;

    @Nullable
    private List<ByValue<DocumentNumberingSettings>> documentNumberingSettings;

    /** The next numbers of the documents of the types. */
    @Nullable
    private Map<DocumentType, Long> documentNumberingAutoincrementValues;

    /** The accounts of the budget whose lines are switched off. */
    @Nullable
    private List<Guid> budgetAccountsToDisableId;

    @Nullable
    private SalarySettings salarySettings;

    /**
     * A Boolean rather than a boolean, so that null can mean the flag was not sent.
     */
    @Nullable
    private Boolean incomingInvoiceIsInvoiceRequired;

    @Nullable
    private Account defaultInvoiceAccountTo;

    @Nullable
    private Account defaultInvoiceRevenueAccount;

    @Nullable
    private NotificationConfiguration notificationConfiguration;

    /** A new icon of the corporation. */
    @Nullable
    private SavedImageRequest corporationIcon;

    /** A new background image of the corporation. */
    @Nullable
    private SavedImageRequest corporationBackgroundImage;

    /** Official employee id to the image of the new signature. */
    @Nullable
    private Map<Guid, SavedImageRequest> officialEmployeesSignatures;

    /** The ids of the official employees whose signatures are deleted. */
    @Nullable
    private List<Guid> officialEmployeesSignaturesToDelete;

    @ConstructorWithoutArgs(publicInSharp = true)
    public CorporationSettingsRequest() {
    }

    @Nullable
    public List<ByValue<CorporatedEntity>> getEntities() {
        return entities;
    }

    @Nullable
    public List<ByValue<Store>> getStores() {
        return stores;
    }

    @Nullable
    public Map<Guid, Guid> getCookingMap() {
        return cookingMap;
    }

    @Nullable
    public List<ByValue<CookingPlaceType>> getCookingPlaceTypes() {
        return cookingPlaceTypes;
    }

    @Nullable
    public List<ByValue<ReplicationConfig>> getReplicationsConfigs() {
        return replicationsConfigs;
    }

    @Nullable
    public List<ByValue<PeriodCloseTask>> getPeriodCloseTasksToSchedule() {
        return periodCloseTasksToSchedule;
    }

    @Nullable
    public List<Guid> getPeriodCloseTasksToRemove() {
        return periodCloseTasksToRemove;
    }

    @Nullable
    public List<ByValue<DocumentNumberingSettings>> getDocumentNumberingSettings() {
        return documentNumberingSettings;
    }

    @Nullable
    public Map<DocumentType, Long> getDocumentNumberingAutoincrementValues() {
        return documentNumberingAutoincrementValues;
    }

    @Nullable
    public List<Guid> getBudgetAccountsToDisableId() {
        return budgetAccountsToDisableId;
    }

    @Nullable
    public SalarySettings getSalarySettings() {
        return salarySettings;
    }

    /**
     * Returns the boxed value; a caller that unboxes it to boolean gets a NullPointerException
     * when it is null.
     */
    @Nullable
    public Boolean isIncomingInvoiceIsInvoiceRequired() {
        return incomingInvoiceIsInvoiceRequired;
    }

    @Nullable
    public Account getDefaultInvoiceAccountTo() {
        return defaultInvoiceAccountTo;
    }

    @Nullable
    public Account getDefaultInvoiceRevenueAccount() {
        return defaultInvoiceRevenueAccount;
    }

    @Nullable
    public NotificationConfiguration getNotificationConfiguration() {
        return notificationConfiguration;
    }

    @Nullable
    public SavedImageRequest getCorporationIcon() {
        // The helper saves it through ImageService.saveOrUpdateImage only when it is not null, and
        // the same goes for the background image.
        return corporationIcon;
    }

    @Nullable
    public SavedImageRequest getCorporationBackgroundImage() {
        return corporationBackgroundImage;
    }

    @Nullable
    public Map<Guid, SavedImageRequest> getOfficialEmployeesSignatures() {
        // The helper looks up each key among the officials of the not deleted legal persons. It
        // throws RestoException when none matches, before saving that image, so the images of
        // earlier entries may already be saved.
        return officialEmployeesSignatures;
    }

    @Nullable
    public List<Guid> getOfficialEmployeesSignaturesToDelete() {
        // Each id is matched against the officials of every not deleted legal person; an id that
        // matches none is skipped without error.
        return officialEmployeesSignaturesToDelete;
    }

    /**
     * Gives a summary rather than the contents. The list fields appear as their sizes, the two
     * accounts as their own strings and the images only as whether they are given. The maps,
     * period close tasks, numbering, budget, salary and notification parts are left out.
     */
    @Override
    public String toString() {
        return String.format("CorporationSettingsRequest{entities=%s, stores=%s, cookingPlaceTypes=%s, incomingInvoiceIsInvoiceRequired=%s, "
                        + "defaultInvoiceAccountTo=%s, defaultInvoiceRevenueAccount=%s, icon=%s, background=%s}",
                size(entities), size(stores), size(cookingPlaceTypes), incomingInvoiceIsInvoiceRequired,
                defaultInvoiceAccountTo, defaultInvoiceRevenueAccount, corporationIcon != null, corporationBackgroundImage != null);
    }

    /**
     * Null counts as 0, so the summary cannot tell a part left null from an empty list.
     */
    private static int size(@Nullable List<?> list) {
        return list == null ? 0 : list.size();
    }
}
