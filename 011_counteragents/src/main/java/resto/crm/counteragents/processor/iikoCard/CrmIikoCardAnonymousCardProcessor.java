/*
 * Links an anonymous CRM card to an iikoCard id and reads that link back into the card wrapper.
 * The factory builds one processor per card wrapper. processSaveOrUpdate creates a
 * CrmIikoCardMapping only when the card has none yet, and fillCardInfo turns a stored mapping into
 * a CrmIikoCardWrapper on the card wrapper. Both methods reload the card through the EntityManager
 * by the wrapper's card id, so the card must already be stored under that id.
 */
package resto.crm.counteragents.processor.iikoCard;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.dao.CrmMappingsDao;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.processor.CrmAnonymousCardProcessor;
import resto.crm.counteragents.processor.CrmCardWrapper;
import resto.crm.counteragents.processor.ProcessorFactory;
import resto.db.EntityManager;

public class CrmIikoCardAnonymousCardProcessor implements CrmAnonymousCardProcessor {
    /**
     * The lambda takes (wrapper, dao, em) but the constructor takes (dao, wrapper, em), so the
     * arguments are reordered here.
     */
    private static final ProcessorFactory<CrmAnonymousCardProcessor, CrmCardWrapper> FACTORY =
            (wrapper, dao, em) -> new CrmIikoCardAnonymousCardProcessor(dao, wrapper, em);

    @NotNull
    private final CrmMappingsDao dao;
    @NotNull
    private final CrmCardWrapper cardWrapper;
    @NotNull
    private final EntityManager em;

    public static ProcessorFactory<CrmAnonymousCardProcessor, CrmCardWrapper> getFactory() {
        return FACTORY;
    }

    public CrmIikoCardAnonymousCardProcessor(
            @NotNull CrmMappingsDao dao,
            @NotNull CrmCardWrapper cardWrapper,
            @NotNull EntityManager em) {
        this.dao = dao;
        this.cardWrapper = cardWrapper;
        this.em = em;
    }

    /**
     * Reloads the stored card by the id carried in the wrapper, so the mapping refers to the
     * persisted entity.
     */
    private CrmCard getSavedCard() {
        return em.getStrict(CrmCard.class, cardWrapper.getCrmCard().getId());
    }

    @Override
    public void processSaveOrUpdate() {
        CrmIikoCardWrapper iikoCardWrapper = cardWrapper.getIikoCard();
        // A card wrapper without iikoCard data asks for no link, so nothing is saved.
        if (iikoCardWrapper == null) {
            return;
        }
        CrmIikoCardMapping mapping = dao.tryGetSingleMappingByCard(CrmIikoCardMapping.class, getSavedCard());
        // An existing mapping is kept as it is, even if its iikoCard id differs from the
        // wrapper's, so a card holds at most the first id saved for it.
        if (mapping == null) {
            mapping = new CrmIikoCardMapping(getSavedCard(), iikoCardWrapper.getIikoCardId());
            mapping.save();
        }
    }

    @Override
    public void processDeletion() {
        // no-op
    }

    @Override
    public void fillCardInfo() {
        CrmIikoCardMapping mapping = dao.tryGetSingleMappingByCard(CrmIikoCardMapping.class, getSavedCard());
        if (mapping == null) {
            return;
        }
        // The wrapper built from the mapping carries CrmModificationType.IGNORE.
        cardWrapper.setIikoCard(new CrmIikoCardWrapper(mapping));
    }
}
