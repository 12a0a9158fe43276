/*
 * Applies a corporation settings request in stages, each with its own session or transaction.
 * First it saves official employees' signature images and updates the corporation images, each in
 * a separate revision-updating Hibernate call. Next it bumps revisions and flushes when images or
 * legal entities changed. Then one transaction attaches the new signature images and applies every
 * non-null section of the request. Notification settings and a final flush follow after that
 * transaction. The map of employees to saved image Guids is filled in the first stage and read by
 * the flush check and the transaction, so the stages must keep this order.
 */
package resto.chain.corporation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.Account;
import resto.back.documents.DocumentService;
import resto.back.employees.EmployeesService;
import resto.back.images.SavedImageInfo;
import resto.back.reports.budget.AnnualPnLBudgetService;
import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.corporation.dto.CorporationSettingsRequest;
import resto.config.RestoSetupService;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntitiesDatabaseSynchronizer;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.front.CafeSetup;
import resto.replication.backoffice.ReplicationMasterServerService;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.utils.log4j.RestoLogger;

@RemoteService(name = "corporationSettings")
public class CorporationSettingsService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The method is marked not transacted because its body opens each session and transaction
     * itself.
     */
    @Op
    @NotTransacted
    public static void saveCorporationSettings(@Arg("settingsDto") @NotNull final CorporationSettingsRequest settingsDto) {
        LOG.info.format("Updating corporation settings %s", settingsDto);
        // Lambdas can only capture effectively final locals, so the map is filled with putAll
        // rather than reassigned.
        final Map<OfficialEmployee, Guid> employeesSignatureNeedUpdate = new HashMap<>();

        // The helper returns each employee whose signature was saved, paired with the Guid of the
        // saved image; the image is attached to the employee later, inside the transaction.
        HibernateSession.execAndUpdateRevision(() -> employeesSignatureNeedUpdate.putAll(
                CorporationImageServiceHelper.saveOfficialEmployeesSignatures(settingsDto)));

        HibernateSession.execAndUpdateRevision(() -> CorporationImageServiceHelper.updateCorporationImages(settingsDto));

        // The flush check reads the map filled above, so it must run after the signatures are
        // saved.
        doFlushIfNeeded(settingsDto, employeesSignatureNeedUpdate);

        // All remaining entity changes are applied together in a single transaction.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            // Each employee gets a SavedImageInfo built from the Guid recorded in the first stage.
            if (!employeesSignatureNeedUpdate.isEmpty())
                for (Entry<OfficialEmployee, Guid> guidEntry : employeesSignatureNeedUpdate.entrySet())
                    guidEntry.getKey().setSignatureImage(new SavedImageInfo(guidEntry.getValue()));

            CorporationImageServiceHelper.deleteOfficialEmployeesSignatures(settingsDto);

            if (settingsDto.getCookingPlaceTypes() != null)
                CorporationService.saveCookingPlaceTypes(settingsDto.getCookingPlaceTypes());

            // If any of the three collections is sent, all three are passed, and absent ones
            // become empty. For example, sending only stores passes an empty entity list, the
            // stores and an empty cooking map, so the save call never receives null.
            if (settingsDto.getEntities() != null ||
                settingsDto.getStores() != null ||
                settingsDto.getCookingMap() != null)
                CorporationService.saveCorporatedEntities(
                        settingsDto.getEntities() == null ? Lists.newArrayList() : settingsDto.getEntities(),
                        settingsDto.getStores() == null ? Lists.newArrayList() : settingsDto.getStores(),
                        settingsDto.getCookingMap() == null ? Maps.newHashMap() : settingsDto.getCookingMap());

            if (settingsDto.getReplicationsConfigs() != null) {
                var replicationMasterService = new ReplicationMasterServerService();
                replicationMasterService.saveReplicationConfigs(settingsDto.getReplicationsConfigs());
            }
            // As with the sections above, a null section leaves that part of the settings
            // untouched by this call.
            if (settingsDto.getPeriodCloseTasksToSchedule() != null)
                CorporationService.schedulePeriodChanges(settingsDto.getPeriodCloseTasksToSchedule());
            if (settingsDto.getPeriodCloseTasksToRemove() != null)
                CorporationService.removeSchedules(settingsDto.getPeriodCloseTasksToRemove());
            if (settingsDto.getDocumentNumberingSettings() != null)
                DocumentService.saveOrUpdateNumberingSettings(settingsDto.getDocumentNumberingSettings());
            if (settingsDto.getDocumentNumberingAutoincrementValues() != null)
                DocumentService.setNumberingAutoIncrementValues(settingsDto.getDocumentNumberingAutoincrementValues());
            if (settingsDto.getBudgetAccountsToDisableId() != null)
                AnnualPnLBudgetService.updateHierarchyUsage(settingsDto.getBudgetAccountsToDisableId());
            if (settingsDto.getSalarySettings() != null)
                EmployeesService.updateSalarySettings(settingsDto.getSalarySettings());
            // The flag is a wrapper Boolean, where null means skip; it is unboxed only after the
            // null check.
            if (settingsDto.isIncomingInvoiceIsInvoiceRequired() != null) {
                setIncomingInvoiceIsInvoiceRequired(settingsDto.isIncomingInvoiceIsInvoiceRequired());
            }
            if (settingsDto.getDefaultInvoiceAccountTo() != null) {
                setDefaultInvoiceAccountTo(settingsDto.getDefaultInvoiceAccountTo());
            }
            if (settingsDto.getDefaultInvoiceRevenueAccount() != null) {
                setDefaultInvoiceRevenueAccount(settingsDto.getDefaultInvoiceRevenueAccount());
            }
        });

        // Runs after the transaction above has finished, outside it.
        if (settingsDto.getNotificationConfiguration() != null)
            RestoSetupService.updateErrorNotificationConfiguration(settingsDto.getNotificationConfiguration());

        // Unlike the conditional flush in doFlushIfNeeded, this final flush always runs.
        RestoServiceLocator.get(EntitiesDatabaseSynchronizer.class).flushNow();
    }

    /**
     * Decides in a transaction whether an early flush is needed. A new icon or background image
     * bumps the corporation revision. Otherwise, when signatures were saved and entities were
     * sent, it bumps the first JurPerson whose original entity exists and stops there. For
     * example, with no icon, one saved signature and entities [a non-JurPerson, a JurPerson with
     * an original], only the second is bumped and the method flushes.
     */
    private static void doFlushIfNeeded(@NotNull CorporationSettingsRequest settingsDto,
                                        Map<OfficialEmployee, Guid> employeesSignatureNeedUpdate) {
        boolean flushNeeded = RestoServiceLocator.get(EntityManager.class).callTransacted(() -> {
            if (settingsDto.getCorporationIcon() != null || settingsDto.getCorporationBackgroundImage() != null) {
                CorporationService.getCorporation().bumpRevision();
                return true;
            } else if (!employeesSignatureNeedUpdate.isEmpty() && settingsDto.getEntities() != null)
                for (ByValue<CorporatedEntity> entity : settingsDto.getEntities())
                    if (entity.value() instanceof JurPerson) {
                        // When the original entity is null, the loop moves on to the next entity.
                        JurPerson originalJurPerson = (JurPerson) EntityUtil.getOriginalEntity(entity);
                        if (originalJurPerson != null) {
                            originalJurPerson.bumpRevision();
                            return true;
                        }
                    }
            return false;
        });
        if (flushNeeded)
            RestoServiceLocator.get(EntitiesDatabaseSynchronizer.class).flushNow();
    }

    /**
     * The three setters each use the same sequence on the shared CafeSetup: updating(), then the
     * setter, then update().
     */
    private static void setIncomingInvoiceIsInvoiceRequired(boolean isInvoiceRequired) {
        CafeSetup cafe = RestoServiceLocator.get(CafeSetup.class);
        cafe.updating();
        cafe.setIncomingInvoiceIsInvoiceRequired(isInvoiceRequired);
        cafe.update();
    }

    private static void setDefaultInvoiceAccountTo(Account accountTo) {
        CafeSetup cafe = RestoServiceLocator.get(CafeSetup.class);
        cafe.updating();
        cafe.setDefaultInvoiceAccountTo(accountTo);
        cafe.update();
    }

    private static void setDefaultInvoiceRevenueAccount(Account revenueAccount) {
        CafeSetup cafe = RestoServiceLocator.get(CafeSetup.class);
        cafe.updating();
        cafe.setDefaultInvoiceRevenueAccount(revenueAccount);
        cafe.update();
    }
}
