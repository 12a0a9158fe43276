package resto.external.egais.service;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.PropertyValues;
import resto.db.hibernate.TypedCriteria;
import resto.db.revisions.RevisionDao;
import resto.event.RestoEvent;
import resto.external.egais.dao.LoadedEgaisInternalDocumentsDao;
import resto.external.egais.marktable.EgaisMarkState;
import resto.external.egais.marktable.EgaisMarkStateUpdate;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.markinfo.EgaisUnsealEvent;
import resto.external.egais.model.markinfo.EgaisUnsealEventStatus;
import resto.external.egais.model.shop.EgaisShopWriteoff;
import resto.external.egais.model.shop.EgaisShopWriteoffItem;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.rpc.VisibleForFront;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

@RemoteService(name = "egaisUnseal")
public class EgaisUnsealService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Клиент использует этот метод для получения того, что появилось новенького с момента последней синхронизации.
     * @param knownRevision ревизия до которой синхронизировался клиент
     * @param fsRarIds известные клиенту УТМ (для поиска марок на соответствующие места размещения)
     * @return обновление состояния для марок торговых предприятий.
     */
    @Op
    @UsesDB(write = false)
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    @NotNull
    public static EgaisMarkStateUpdate getEgaisMarkStateUpdate(
            @Arg("knownRevision") int knownRevision,
            @Arg("fsRarIds") @Nullable Collection<String> fsRarIds) {
        final Date today = DateUtils.toStartOfTheDay(TerminalSessionImpl.getOpDate());

        final List<Boolean> fullUpdateParts = PropertyUtil.split1(fsRarIds, fsRarIdsPart -> {
            // A null fsRarIds leaves the criterion null, so the minimal revision is taken over all
            // mark states.
            final Criterion fsRarIdsCriterion = fsRarIds == null ? null : EgaisMarkState.SOURCE_RAR_ID.isIn(fsRarIdsPart);
            final RevisionDao revisionDao = RestoServiceLocator.get(RevisionDao.class);
            final int minRevision = revisionDao.getMinRevisionFor(EgaisMarkState.class, fsRarIdsCriterion);
            // A negative knownRevision, or one older than the oldest stored EgaisMarkState
            // revision for these UTMs, means the client cannot catch up by revision alone; for
            // example with knownRevision 40 and minRevision 55, revisions 41 to 54 can no longer
            // be read, so a full update is sent.
            if (knownRevision < 0 || knownRevision < minRevision) {
                LOG.info(String.format("Returning full update: knownRevision is negative or less than minimal revision of existing EgaisMarkState: %d < %d", knownRevision, knownRevision < 0 ? 0 : minRevision));
                return Collections.singletonList(true);
            }
            return Collections.singletonList(false);
        });
        // A full update is forced for every UTM as soon as any single chunk of fsRarIds needs one,
        // so both queries below use one mode.
        final boolean fullUpdate = fullUpdateParts.stream().anyMatch(i -> i);

        // The revision is read before the query, so the client stores it and passes it back as
        // knownRevision next time.
        final int revisionTo = RestoServiceLocator.get(RevisionDao.class).getMaxExportableRevision();

        final List<EgaisMarkState> markStates = PropertyUtil.split1(fsRarIds, fsRarIdsPart -> {
            final TypedCriteria<EgaisMarkState> criteria = TypedCriteria.forClass(EgaisMarkState.class)
                    .add(EgaisMarkState.SOURCE_RAR_ID.isIn(fsRarIdsPart));
            // A full update returns only states still valid from the start of the operational day;
            // a delta returns every state changed after knownRevision, expired ones included.
            if (fullUpdate) {
                criteria.add(EgaisMarkState.DATE_TO.greaterOrEquals(today));
            } else {
                criteria.add(EgaisMarkState.REVISION_PROPERTY.greaterThan(knownRevision));
            }
            return criteria.list();
        });

        return new EgaisMarkStateUpdate(fullUpdate, revisionTo, markStates);
    }

    @Op
    @UsesDB
    public static List<EgaisUnsealEvent> getUnsealEvents(@Arg("fsRarId") @Nullable Collection<String> fsRarIds,
                                                         @Arg("dateFrom") @NotNull Date dateFrom,
                                                         @Arg("dateTo") @NotNull Date dateTo) {
        // The date range includes dateFrom and excludes dateTo.
        final List<EgaisUnsealEvent> result = PropertyUtil.split1(fsRarIds, fsRarIdsPart -> {
            return TypedCriteria.forClass(EgaisUnsealEvent.class)
                    .add(RestoEvent.DATE.betweenIncludingLower(dateFrom, dateTo))
                    .add(EgaisUnsealEvent.SOURCE_RAR_ID.isIn(fsRarIdsPart))
                    .list();
        });

        return result;
    }

    /**
     * Возвращает true если прямо сейчас возможно отменить вскрытия по указанной марке.
     * @param fsRarId разместитель ЕГАИС алкогольной продукции
     * @param egaisAlcCode код ЕГАИС алкогольной продукции
     * @param egaisMarkCode код марки ЕГАИС или null если не известен
     * @return true если прямо сейчас возможно отменить вскрытия по указанной марке
     */
    @Op
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.REQUIRED)
    public static boolean canBeCancelledNow(@Arg("fsRarId") @NotNull String fsRarId,
                                            @Arg("egaisAlcCode") @NotNull String egaisAlcCode,
                                            @Arg("egaisMarkCode") @Nullable String egaisMarkCode) {
        final LoadedEgaisInternalDocumentsDao dao = RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class);
        // Only automatic shop write-offs still in UPDATING status for this fsRarId are considered;
        // once sent, an unseal can no longer be cancelled.
        final List<EgaisShopWriteoff> documents = dao.getEgaisShopWriteoffsAutomatic(
                fsRarId, null, EgaisInternalDocumentStatus.UPDATING);

        // Without a mark code any write-off item for the alc code counts; with one, only the item
        // for that exact mark counts.
        if (egaisMarkCode == null) {
            return documents.stream().anyMatch(d -> {
                final EgaisShopWriteoffItem item = d.getItemByAlcCode(egaisAlcCode);
                // An item counts only if it still has a positive amount or a positive volume.
                return item != null && (DecimalUtils.isNotNullAndPositive(item.getAmount())
                        || ((item.getVolume() != null) && (item.getVolume().intValue() > 0)));
            });
        }

        return documents.stream().anyMatch(d -> {
            final EgaisShopWriteoffItem item = d.getItemByMark(new EgaisMark(egaisMarkCode));
            return item != null && (DecimalUtils.isNotNullAndPositive(item.getAmount())
                    || ((item.getVolume() != null) && (item.getVolume().intValue() > 0)));
        });
    }

    /**
     * Помечает записи удаленными.
     * @param ids айдишники удаляемых записей
     * @return количество удаленных записей
     */
    @Op(waitFlush = true)
    public static int deleteUnsealEvents(@Arg("ids") @NotNull Collection<Guid> ids) {
        int deleted = 0;
        // getStrict is used per id, so an unknown id fails the call; events changed before it
        // remain changed unless the operation is rolled back. Duplicate ids are counted once
        // because the second pass sees the flag already set.
        for (Guid id : ids) {
            EgaisUnsealEvent event = RestoServiceLocator.get(EntityManager.class).getStrict(EgaisUnsealEvent.class, id);
            if (!event.isDeleted()) {
                event.setDeleted(true);
                deleted++;
            }
        }
        return deleted;
    }

    /**
     * Снимает с записей пометку удаления.
     * @param ids айдишники "воскрешаемых" записей
     * @return количество "воскрешенных" записей
     */
    @Op(waitFlush = true)
    public static int unDeleteUnsealEvents(@Arg("ids") @NotNull Collection<Guid> ids) {
        int undeleted = 0;
        // Only events that were actually deleted are counted, so repeating the call returns 0.
        for (Guid id : ids) {
            EgaisUnsealEvent event = RestoServiceLocator.get(EntityManager.class).getStrict(EgaisUnsealEvent.class, id);
            if (event.isDeleted()) {
                event.setDeleted(false);
                undeleted++;
            }
        }
        return undeleted;
    }

    /**
     * Возобновляет обработку вскрытий, статус которых допускает возобновление
     *
     * @param ids набор событий вскрытий
     * @return количество возобновленных вскрытий
     */
    @Op(waitFlush = true)
    public static int renewUnsealEvents(@Arg("ids") @NotNull final Collection<Guid> ids) {
        int renewed = 0;
        for (final Guid id : ids) {
            final EgaisUnsealEvent event = RestoServiceLocator.get(EntityManager.class).getStrict(EgaisUnsealEvent.class, id);
            // Renewing also clears the deleted flag, so a deleted event whose status allows
            // renewal comes back as NEW.
            if (event.getStatus().mayRenew()) {
                event.setStatus(EgaisUnsealEventStatus.NEW);
                event.setDeleted(false);
                renewed++;
            }
        }
        return renewed;
    }

}
