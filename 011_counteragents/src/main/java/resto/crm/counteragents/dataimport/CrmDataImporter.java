/*
 * Seeds CRM data from existing front-office records, but only into a database that has no CRM
 * mappings, cards or persons yet. initializeCrmData runs three import processors in a fixed order:
 * users, then discount cards, then the iiko card processor, which alone also receives
 * iikoCardIdsByTrack. All three share one createdCards map keyed by card track. A card made for a
 * user's auth card is therefore reused, not duplicated, when a discount card carries the same
 * slip.
 */
package resto.crm.counteragents.dataimport;

import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.crm.counteragents.dao.CrmCardsDao;
import resto.crm.counteragents.dao.CrmMappingsDao;
import resto.crm.counteragents.dao.CrmPersonDao;
import resto.crm.counteragents.model.CrmCard;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.localization.generated.RestoServerErrors;
import resto.utils.log4j.RestoLogger;

public class CrmDataImporter {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Starts empty and is filled and read by each processor in turn during one run.
     */
    @NotNull
    private final Map<String, CrmCard> createdCards;
    @NotNull
    private final Map<String, Guid> iikoCardIdsByTrack;
    @NotNull
    private final EntityManager em;
    @NotNull
    private final CrmMappingsDao mappingsDao;
    @NotNull
    private final CrmCardsDao cardsDao;
    @NotNull
    private final CrmPersonDao personDao;

    public CrmDataImporter(@NotNull Map<String, Guid> iikoCardIdsByTrack,
                           @NotNull EntityManager em,
                           @NotNull CrmMappingsDao mappingsDao,
                           @NotNull CrmCardsDao cardsDao,
                           @NotNull CrmPersonDao personDao) {
        this.createdCards = Maps.newHashMap();
        this.iikoCardIdsByTrack = iikoCardIdsByTrack;
        this.em = em;
        this.mappingsDao = mappingsDao;
        this.cardsDao = cardsDao;
        this.personDao = personDao;
    }

    private void assertCrmNotInitialized() {
        assertNoInitialized(mappingsDao.countAll());
        assertNoInitialized(cardsDao.countAll());
        assertNoInitialized(personDao.countAll());
    }

    /**
     * Any positive count from any of the three DAOs aborts the run: a warning is logged and a
     * DisplayableException carrying TryingToInitializeException is thrown.
     */
    private static void assertNoInitialized(int count) {
        if (count > 0) {
            LOG.warn.format("Trying to initialize crm data for DB where crm already exists.");
            throw DisplayableException.error(RestoServerErrors.TryingToInitializeException);
        }
    }

    public void initializeCrmData() {
        // Checked before any processor runs, so a refused import writes nothing.
        assertCrmNotInitialized();
        // Users go first so that their auth cards are already in createdCards when the discount
        // processor looks up slips.
        new CrmUserImportProcessor(em, createdCards).process();
        new CrmDiscountImportProcessor(em, createdCards).process();
        new CrmIikoCardImportProcessor(em, createdCards, iikoCardIdsByTrack).process();
    }

}
