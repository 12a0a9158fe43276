/*
 * Provides remote operations for the EGAIS organization and product directories, plus an
 * incremental sync call. The delete and restore operations only flip a deleted flag, and each
 * returns how many entities it actually changed. The update operations copy a few chosen fields
 * from the passed value onto the stored entity. getEgaisEntitiesUpdate returns the loaded
 * organizations, products and form A replies whose revision is above the caller's revision, and it
 * can add product/alc code mappings built by fillMappings. fillMappings also fills any other
 * WithEgaisMappings report, such as the inventory report. Deleting products also rebuilds the
 * inventory report for every EGAIS connection of each department that qualifies.
 */
package resto.external.egais.service;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.pricelist.SupplierPriceList;
import resto.back.store.pricelist.SupplierPriceListTable;
import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.revisions.RevisionManager;
import resto.external.egais.dao.LoadedEgaisOrganizationEntitiesDao;
import resto.external.egais.dao.LoadedEgaisProductEntitiesDao;
import resto.external.egais.dao.LoadedEgaisReplyFormsDao;
import resto.external.egais.model.EgaisEntitiesUpdate;
import resto.external.egais.model.entities.EgaisOrganizationEntity;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.entities.EgaisReplyFormA;
import resto.external.egais.transfer.EgaisConnectionSettings;
import resto.replication.ServerInstance;
import resto.rpc.RemoteService;
import resto.rpc.VisibleForFront;
import resto.utils.DateUtils;

@RemoteService(name = "egaisEntities")
public class EgaisEntitiesService {

    /**
     * Обновление записи справочника организаций
     */
    @Op(waitFlush = false)
    public static void updateEgaisOrganizationEntity(@Arg("newEntity") @NotNull ByValue<EgaisOrganizationEntity> newEntity) {

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);

        // The entity is looked up by the id inside the passed value. Only the license number print
        // text and the modification info are written, so every other field of newEntity is
        // ignored.
        EgaisOrganizationEntity existingEntity = entityManager.getStrict(EgaisOrganizationEntity.class, newEntity.value().getId());
        existingEntity.setLicenseNumberPrintText(newEntity.value().getLicenseNumberPrintText());
        existingEntity.setModified(TerminalSessionImpl.getOperationInfo());
    }

    /**
     * Удаление организаций из справочника
     */
    @Op(waitFlush = false)
    public static int deleteEgaisOrganizationEntities(@Arg("ids") @NotNull Collection<Guid> ids) {

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // Only entities whose flag actually changes are counted. For ids [a, a, b] with b already
        // deleted, the first a is counted, the second a is then seen as deleted, and b is skipped,
        // so the result is 1.
        int deletedCount = 0;
        for (Guid id: ids) {
            EgaisOrganizationEntity entity = entityManager.getStrict(EgaisOrganizationEntity.class, id);
            if (!entity.isDeleted()) {
                entity.setDeleted(true);
                deletedCount++;
            }
        }

        return deletedCount;
    }

    /**
     * Восстановление организаций в справочнике
     */
    @Op(waitFlush = false)
    public static int unDeleteEgaisOrganizationEntities(@Arg("ids") @NotNull Collection<Guid> ids) {

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // This mirrors the delete count. An id that is not deleted, or one that was already
        // restored earlier in the same call, adds nothing.
        int unDeletedCount = 0;
        for (Guid id: ids) {
            EgaisOrganizationEntity entity = entityManager.getStrict(EgaisOrganizationEntity.class, id);
            if (entity.isDeleted()) {
                entity.setDeleted(false);
                unDeletedCount++;
            }
        }

        return unDeletedCount;
    }

    /**
     * Обновление записей справочника продукции
     */
    @Op(waitFlush = false)
    public static void updateEgaisProductEntity(@Arg("newEntities") @NotNull Collection<ByValue<EgaisProductEntity>> newEntities) {

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        for (ByValue<EgaisProductEntity> newEntity: newEntities) {
            // Both the minimum retail price and the deleted flag come from the passed value.
            // Unlike deleteEgaisProductEntities, this path does not rebuild the inventory report
            // when it marks products deleted.
            EgaisProductEntity existingEntity = entityManager.getStrict(EgaisProductEntity.class, newEntity.value().getId());
            existingEntity.setMinimumRetailPrice(newEntity.value().getMinimumRetailPrice());
            existingEntity.setDeleted(newEntity.value().isDeleted());
            existingEntity.setModified(TerminalSessionImpl.getOperationInfo());
        }
    }

    /**
     * Удаление продукции из справочника
     */
    @Op(waitFlush = false)
    public static int deleteEgaisProductEntities(@Arg("ids") @NotNull Collection<Guid> ids) {

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        int deletedCount = 0;
        for (Guid id: ids) {
            EgaisProductEntity entity = entityManager.getStrict(EgaisProductEntity.class, id);
            if (!entity.isDeleted()) {
                entity.setDeleted(true);
                deletedCount++;
            }
        }

        //перестраиваем отчет об остатках
        Collection<DepartmentEntity> all = entityManager.getAllNotDeletedCopy(DepartmentEntity.class);
        for (DepartmentEntity department : all) {
            // Departments that are flagged deleted or have no EGAIS settings are skipped, so
            // getConnections below is never called on null settings.
            if (department.isDeleted() || department.getEgaisConnectionsSettings() == null) {
                continue;
            }
            // Не строим для подключений, управляемых из RMS, на сетевом сервере
            if (department.getEgaisConnectionsSettings().isRmsManagedConnection() && ServerInstance.isChain()) {
                continue;
            }
            for (EgaisConnectionSettings connection : department.getEgaisConnectionsSettings().getConnections()) {
                // The rebuilt report covers a single day: both period dates are the start of the
                // current operation day. The rebuild runs even when deletedCount is 0.
                final Date startOfTheDay = DateUtils.toStartOfTheDay(TerminalSessionImpl.getOpDate());
                EgaisInventoryService.buildInventoryReport(false, false, true, connection.getFsRarId(), null, startOfTheDay, startOfTheDay, null);
            }
        }

        return deletedCount;
    }

    /**
     * Восстановление продукции в справочнике
     */
    @Op(waitFlush = false)
    public static int unDeleteEgaisProductEntities(@Arg("ids") @NotNull Collection<Guid> ids) {

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        int unDeletedCount = 0;
        for (Guid id: ids) {
            EgaisProductEntity entity = entityManager.getStrict(EgaisProductEntity.class, id);
            if (entity.isDeleted()) {
                entity.setDeleted(false);
                unDeletedCount++;
            }
        }

        return unDeletedCount;
    }

    /**
     * This is not exposed as an operation. A null code or a code with no loaded product does
     * nothing, and unlike the operations above it does not update the modification info.
     */
    public static void unDeleteProductEntitiesByCode(@Nullable String alcCode) {
        if (alcCode == null) {
            return;
        }
        EgaisProductEntity egaisProductEntity =
                RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class).getByAlcCode(alcCode);
        if (egaisProductEntity != null) {
            egaisProductEntity.setDeleted(false);
        }
    }

    @Op(waitFlush = false)
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    public static @NotNull EgaisEntitiesUpdate getEgaisEntitiesUpdate(@Arg("revisionFrom") final int revisionFrom,
                                                                      @Arg("dateFrom") @Nullable final Date dateFrom) {

        // The caller passes this value back as revisionFrom on its next request. It is read before
        // the entities are filtered, so a change committed in between is sent again next time.
        final int lastRevision = RestoServiceLocator.get(RevisionManager.class).getMaxCommittedRevision();

        // Only entities with a revision strictly above revisionFrom are kept. With revisionFrom
        // 10, a revision of 11 is sent and a revision of 10 is not.
        final Collection<EgaisOrganizationEntity> filteredOrganizationEntities =
                filterEntities(RestoServiceLocator.get(LoadedEgaisOrganizationEntitiesDao.class).getAll(), revisionFrom);

        final Collection<EgaisProductEntity> filteredProductEntities =
                filterEntities(RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class).getAll(), revisionFrom);

        final Collection<EgaisReplyFormA> filteredReplyFormAs =
                filterEntities(RestoServiceLocator.get(LoadedEgaisReplyFormsDao.class).getAllFormAs(), revisionFrom);

        final EgaisEntitiesUpdate update;
        // Without dateFrom the update carries no date and no mappings.
        if (dateFrom == null) {
            update = new EgaisEntitiesUpdate(revisionFrom, lastRevision, null, filteredOrganizationEntities, filteredProductEntities, filteredReplyFormAs);
        } else {
            final Date today = DateUtils.toStartOfTheDay(TerminalSessionImpl.getOpDate());
            update = new EgaisEntitiesUpdate(revisionFrom, lastRevision, today, filteredOrganizationEntities, filteredProductEntities, filteredReplyFormAs);
            // If the caller last synced today, mappings are filled only when a price list changed
            // after its revision. Otherwise -1 is passed, so any price list with a revision of 0
            // or more counts as changed. For example, a caller that passes yesterday's date gets
            // today's mappings in full.
            final int mappingsRevisionFrom = today.equals(dateFrom) ? revisionFrom : -1;
            fillMappings(update, mappingsRevisionFrom, today);
        }

        return update;
    }

    /**
     * The result is a new list, and the source collection is left unchanged.
     */
    private static <T extends CachedEntity> Collection<T> filterEntities(final Collection<T> allEntities, final int revisionFrom) {
        final Collection<T> filteredEntities =  allEntities.stream().filter(entity -> entity.getRevision() > revisionFrom)
                .collect(Collectors.toList());
        return filteredEntities;
    }

    /**
     * Заполняет в {@code report} сопоставления товаров/алккодов по прайс-листам поставщиков на {@code dateTo}.
     * Если ни один из этих прайс-листов не изменился после {@code revisionFrom}, то не заполняет.
     *
     * @param report       заполняемый отчет
     * @param revisionFrom ревизия, после которой учитываются изменения
     * @param dateTo       по какую дату заполнять
     */
    public static void fillMappings(@NotNull final WithEgaisMappings report, final int revisionFrom,
                                    @NotNull final Date dateTo) {
        final SupplierPriceListTable supplierPriceListTable = RestoServiceLocator.get(SupplierPriceListTable.class);
        final Collection<SupplierPriceList> lists = supplierPriceListTable.getAllByDate(dateTo).values();
        // Any changed list triggers a full fill from every list valid on dateTo, not only from the
        // changed ones. If no list is valid on that date, nothing is added.
        if (lists.stream().anyMatch(l -> l.getRevision() > revisionFrom)) {
            lists.stream().flatMap(list -> list.getItems().stream())
                    .forEach(item -> {
                        final String alcCode = item.getSupplierProduct().getEgaisAlcCode();
                        // Blank alc codes are skipped. The two maps are filled as inverses of each
                        // other, and the sets merge duplicates, so a product that appears in two
                        // price lists with the same code is stored once.
                        if (StringUtils.isNotBlank(alcCode)) {
                            report.getAlcCodeByProduct().computeIfAbsent(item.getNativeProduct().getId(), p -> new HashSet<>()).add(alcCode);
                            report.getProductByAlcCode().computeIfAbsent(alcCode, p -> new HashSet<>()).add(item.getNativeProduct().getId());
                        }
                    });
        }
    }

}
