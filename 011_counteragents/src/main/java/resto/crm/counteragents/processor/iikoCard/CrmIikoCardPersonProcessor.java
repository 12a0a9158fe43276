/*
 * Keeps the iikoCard mappings of one CRM person and their cards in a map from iikoCard id to
 * mapping. The factory calls initMappings right after construction, and the other methods depend
 * on that because the map stays null until then. processSaveOrUpdate walks the person's card
 * wrappers, saves a mapping for each new iikoCard id and adds it to the same map. fillPersonInfo
 * then hands every mapping in the map, both loaded and newly created, to CrmProcessorUtil, which
 * fills the matching card wrappers.
 */
package resto.crm.counteragents.processor.iikoCard;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.dao.CrmMappingsDao;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.processor.AbstractCrmCardMapping;
import resto.crm.counteragents.processor.CrmCardWrapper;
import resto.crm.counteragents.processor.CrmPersonProcessor;
import resto.crm.counteragents.processor.CrmPersonWrapper;
import resto.crm.counteragents.processor.CrmProcessorUtil;
import resto.crm.counteragents.processor.ProcessorFactory;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.utils.Pair;

public class CrmIikoCardPersonProcessor implements CrmPersonProcessor {
    private static final ProcessorFactory<CrmPersonProcessor, CrmPersonWrapper> FACTORY = (wrapper, dao, em) -> {
        final CrmIikoCardPersonProcessor processor = new CrmIikoCardPersonProcessor(dao, wrapper, em);
        processor.initMappings();
        return processor;
    };

    @NotNull
    private final CrmMappingsDao dao;
    @NotNull
    private final CrmPersonWrapper personWrapper;
    @NotNull
    private final EntityManager em;

    /**
     * Keyed by iikoCard id. It is filled by initMappings and grows as processSaveOrUpdate creates
     * mappings.
     */
    private Map<Guid, CrmIikoCardMapping> mappings;

    public static ProcessorFactory<CrmPersonProcessor, CrmPersonWrapper> getFactory() {
        return FACTORY;
    }

    public CrmIikoCardPersonProcessor(
            @NotNull CrmMappingsDao dao, @NotNull CrmPersonWrapper personWrapper, @NotNull EntityManager em) {
        this.dao = dao;
        this.personWrapper = personWrapper;
        this.em = em;
    }

    private CrmPerson getSavedPerson() {
        return em.getStrict(CrmPerson.class, personWrapper.getCrmPerson().getId());
    }
    private CrmCard getSavedCard(@NotNull final CrmCardWrapper card) {
        return em.getStrict(CrmCard.class, card.getCrmCard().getId());
    }

    public void initMappings() {
        // Guava's uniqueIndex rejects two mappings with the same iikoCard id. Its result is
        // immutable, so it is copied into a HashMap that later puts can change.
        mappings = Maps.newHashMap(Maps.uniqueIndex(dao.getCardMappingsByPerson(CrmIikoCardMapping.class, getSavedPerson()),
                (Function<AbstractCrmCardMapping, Guid>) mapping -> ((CrmIikoCardMapping) mapping).getIikoCardId()));
    }

    @Override
    public void processSaveOrUpdate() {
        for (CrmCardWrapper cardWrapper : personWrapper.getCards()) {
            CrmIikoCardWrapper iikoCardWrapper = cardWrapper.getIikoCard();
            if (iikoCardWrapper == null) {
                continue;
            }
            // Card wrappers without iikoCard data are skipped. The others are reloaded from
            // storage before they are mapped.
            createMappingIfNotExists(getSavedCard(cardWrapper), iikoCardWrapper.getIikoCardId());
        }
    }
    private void createMappingIfNotExists(@NotNull CrmCard crmCard, @NotNull Guid iikoCardId) {
        // The check runs before the lookup, so it also covers ids that already have a mapping.
        CrmProcessorUtil.assertMappingValidFor(iikoCardId, crmCard.getId(), mappings);
        // For example, if two wrappers carry the same new id, the first saves a mapping and the
        // second finds the key and saves nothing.
        if (!mappings.containsKey(iikoCardId)) {
            CrmIikoCardMapping mapping = new CrmIikoCardMapping(crmCard, iikoCardId);
            mapping.save();
            mappings.put(iikoCardId, mapping);
        }
    }

    @Override
    public void processDeletion() {
        // no-op
    }

    @Override
    public void processCardsDeleted(@NotNull Collection<CrmCard> deletedCards) {

    }

    @Override
    public void fillPersonInfo() {
        // Cards are passed keyed by id, so each mapping can be matched to its card's wrapper.
        CrmProcessorUtil.filCardsInfo(personWrapper.getCardsByIds(), mappings.values(), FILL_CALLBACK);
    }

    private static final Function<Pair<CrmIikoCardMapping, CrmCardWrapper>, Boolean> FILL_CALLBACK = mappingToWrapper -> {
        mappingToWrapper.getSecond().setIikoCard(new CrmIikoCardWrapper(mappingToWrapper.getFirst()));
        return true;
    };
}
