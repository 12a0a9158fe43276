/*
 * Keeps discount cards in step with a CRM person. The factory builds the processor and loads the
 * person's stored discount mappings, keyed by discount card id, which the instance methods then
 * read. getRelatedWrappers merges those mappings with the discount wrappers carried by the
 * person's cards, and an incoming wrapper replaces a stored one with the same id.
 * updateByCrmPerson copies person and card data onto a discount card, and processCardsDeleted
 * marks mapped discount cards deleted when their CRM card is removed. The PersistedEntity
 * overrides cast their arguments and delegate to the typed overloads.
 */
package resto.crm.counteragents.processor.discount;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.dao.CrmMappingsDao;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.processor.AbstractEnityWrapper;
import resto.crm.counteragents.processor.CrmCardWrapper;
import resto.crm.counteragents.processor.CrmPersonProcessor;
import resto.crm.counteragents.processor.CrmPersonToEntityProcessor;
import resto.crm.counteragents.processor.CrmPersonWrapper;
import resto.crm.counteragents.processor.CrmProcessorUtil;
import resto.crm.counteragents.processor.ProcessorFactory;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.front.card.DiscountCard;
import resto.utils.Pair;

/**
 * Синхронизация скидочной карты по crmPerson
 */
class CrmDiscountPersonProcessor extends CrmPersonToEntityProcessor {

    /**
     * initMappings runs right after construction because mappedDiscountIds starts as null. Without
     * it, getRelatedWrappers, processCardsDeleted and fillPersonInfo would throw
     * NullPointerException.
     */
    private static final ProcessorFactory<CrmPersonProcessor,CrmPersonWrapper>
            FACTORY = (wrapper, dao, em) -> {
        CrmDiscountPersonProcessor processor = new CrmDiscountPersonProcessor(wrapper, dao, em);
        processor.initMappings();
        return processor;
    };
    @NotNull
    private final CrmMappingsDao dao;
    /**
     * Holds discount card id mapped to the stored mapping for the current person. initMappings
     * fills it as a mutable HashMap.
     */
    private Map<Guid, CrmDiscountMapping> mappedDiscountIds;

    public static ProcessorFactory<CrmPersonProcessor,CrmPersonWrapper> getFactory() {
        return FACTORY;
    }

    private CrmDiscountPersonProcessor(@NotNull CrmPersonWrapper crmPerson,
                                       @NotNull CrmMappingsDao dao, @NotNull EntityManager em) {
        super(crmPerson, em);
        this.dao = dao;
    }

    public void initMappings() {
        // uniqueIndex throws IllegalArgumentException if two mappings share a discount card id. It
        // returns an immutable map, and newHashMap copies that into a mutable one.
        this.mappedDiscountIds = Maps.newHashMap(
                Maps.uniqueIndex(
                        dao.getCardMappingsByPerson( CrmDiscountMapping.class, getCrmPersonSaved()),
                        mapping -> mapping.getDiscountCard().getId()
                ));
    }

    @NotNull
    @Override
    protected Collection<CrmDiscountCardWrapper> getRelatedWrappers() {
        // Stored mappings go in first, so a wrapper from the person's cards with the same discount
        // id overwrites them. For example, a mapping for card A plus an incoming wrapper for A
        // gives one entry, the incoming wrapper.
        Map<Guid, CrmDiscountCardWrapper> resultMap = Maps.newHashMap();
        for (CrmDiscountMapping mapping : mappedDiscountIds.values()) {
            resultMap.put(mapping.getDiscountCard().getId(), new CrmDiscountCardWrapper(mapping));
        }

        for (CrmCardWrapper wrapper : getPersonWrapper().getCards()) {
            CrmDiscountCardWrapper discountWrapper = wrapper.getDiscountCard();
            if (discountWrapper != null) {
                Guid discountId = discountWrapper.getEntity().value().getId();

                // The incoming wrapper's discount id and CRM card id are checked against the
                // loaded mappings before it replaces a stored entry.
                CrmProcessorUtil.assertMappingValidFor(discountId, discountWrapper.getCrmCardId(), mappedDiscountIds);

                resultMap.put(discountId, discountWrapper);
            }
        }

        return resultMap.values();
    }

    /**
     * Runs the same merge as the instance method, but takes the mappings and cards as arguments,
     * so no processor instance is needed.
     */
    @NotNull
    static Collection<CrmDiscountCardWrapper> getRelatedWrappers(@NotNull Map<Guid, CrmDiscountMapping> mappings,
                                                                 @NotNull Collection<CrmCardWrapper> cards) {
        Map<Guid, CrmDiscountCardWrapper> resultMap = Maps.newHashMap();
        for (CrmDiscountMapping mapping : mappings.values()) {
            resultMap.put(mapping.getDiscountCard().getId(), new CrmDiscountCardWrapper(mapping));
        }

        for (CrmCardWrapper wrapper : cards) {
            CrmDiscountCardWrapper discountWrapper = wrapper.getDiscountCard();
            if (discountWrapper != null) {
                Guid discountCardId = discountWrapper.getEntity().value().getId();
                CrmProcessorUtil.assertMappingValidFor(discountCardId, discountWrapper.getCrmCardId(), mappings);
                resultMap.put(discountCardId, discountWrapper);
            }
        }

        return resultMap.values();
    }

    /**
     * Sets the local name first. The CRM card is then loaded by the wrapper's id and checked to
     * belong to the person before the card data and mappings are passed on to update and save the
     * discount card.
     */
    protected void updateByCrmPerson(@NotNull DiscountCard card, @NotNull CrmDiscountCardWrapper wrapper) {
        CrmPerson person = getCrmPersonSaved();
        card.setNameLocal(person.getName());
        CrmCard crmCard = getCrmCard(wrapper, person);
        CrmDiscountUtil.updateAndSaveDiscoutCardByCrmCard(card, crmCard, mappedDiscountIds);
    }

    @NotNull
    private CrmCard getCrmCard(CrmDiscountCardWrapper wrapper, CrmPerson person) {
        CrmCard crmCard = em.getStrict(CrmCard.class, wrapper.getCrmCardId());
        person.assertContainsCard(crmCard);
        return crmCard;
    }

    @Override
    public void processCardsDeleted(@NotNull Collection deletedCards) {
        // uniqueIndex builds a lookup by CRM card id, and duplicate ids in deletedCards throw
        // IllegalArgumentException. The collection is raw, so its elements must be CrmCard for
        // CrmCard.FUNCTION_ID to apply.
        Map<Guid, CrmCard> cardsById = Maps.uniqueIndex(deletedCards, CrmCard.FUNCTION_ID);

        for (CrmDiscountMapping mapping : mappedDiscountIds.values()) {
            CrmCard mappingCard = mapping.getCrmCard();
            DiscountCard discountCard = mapping.getDiscountCard();
            // Only mappings whose CRM card is among the deleted ones, and whose discount card is
            // not yet deleted, are handled. This way an already deleted card gets no second delete
            // event.
            if (cardsById.containsKey(mappingCard.getId()) && !discountCard.isDeleted()) {
                CrmProcessorUtil.assertMappingValidFor(discountCard.getId(), mappingCard.getId(), mappedDiscountIds);

                discountCard.setDeleted(true);
                CrmDiscountUtil.fireDeleted(discountCard);
            }
        }
    }

    @Override
    public void fillPersonInfo() {
        CrmProcessorUtil.filCardsInfo(
                getPersonWrapper().getCardsByIds(),
                mappedDiscountIds.values(),
                FILL_CALLBACK);
    }

    /**
     * For each mapping and card-wrapper pair it receives, sets a discount wrapper built from the
     * mapping on the card wrapper and returns true.
     */
    private static final Function<Pair<CrmDiscountMapping, CrmCardWrapper>, Boolean> FILL_CALLBACK =
            pair -> {
                pair.getSecond().setDiscountCard(new CrmDiscountCardWrapper(pair.getFirst()));
                return true;
            };

    public void fireCreated(@NotNull DiscountCard card) {
        CrmDiscountUtil.fireCreated(card);
    }

    public void fireUpdated(@NotNull DiscountCard card) {
        CrmDiscountUtil.fireUpdated(card);
    }

    protected void fireDeleted(@NotNull DiscountCard card) {
        CrmDiscountUtil.fireDeleted(card);
    }

    /**
     * Bridges the generic base hook to the typed overload. If other entity or wrapper types are
     * passed, the casts throw ClassCastException.
     */
    @Override
    protected void updateByCrmPerson(@NotNull PersistedEntity entity, @NotNull AbstractEnityWrapper wrapper)  {
        updateByCrmPerson((DiscountCard)entity, (CrmDiscountCardWrapper) wrapper);
    }

    @Override
    protected void fireDeleted(@NotNull PersistedEntity card) {
        fireDeleted((DiscountCard)card);
    }

    @Override
    public void fireCreated(@NotNull PersistedEntity card) {
        fireCreated((DiscountCard)card);
    }

    @Override
    public void fireUpdated(@NotNull PersistedEntity card) {
        fireUpdated((DiscountCard)card);
    }
}
