/*
 * Answers CRM mapping queries by scanning every cached instance of the requested type in the
 * in-memory entity manager and matching on ids. The single-result methods build on the collection
 * methods, and delete and count work on all cached card mappings.
 */
package resto.crm.counteragents.dao;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.processor.AbstractCrmCardMapping;
import resto.crm.counteragents.processor.AbstractCrmPersonWithCardMapping;
import resto.db.AbstractMemoryEntityManager;
import resto.db.Guid;

/**
 * Mappings read from the entity manager's cache.
 */
public class LoadedCrmMappingsDao implements CrmMappingsDao {

    /**
     * All reads and deletes go through this entity manager's cache; the database is never queried
     * here.
     */
    @NotNull
    private final AbstractMemoryEntityManager aem;

    public LoadedCrmMappingsDao(@NotNull AbstractMemoryEntityManager aem) {
        this.aem = aem;
    }

    @NotNull
    @Override
    public <T extends AbstractCrmPersonWithCardMapping> Collection<T> getMappingsByPerson(@NotNull Class<T> type,
                                                                                          @NotNull CrmPerson person) {
        Collection<T> result = Lists.newArrayList();
        // Each call is a linear scan of every cached mapping of the type; a match is by person id,
        // so a different instance of the same person still matches.
        for (T mapping : aem.getAllCached(type)) {
            if (mapping.getCrmPerson().getId().equals(person.getId())) {
                result.add(mapping);
            }
        }
        return result;
    }

    /**
     * Returns null when the person has no mapping of the type.
     */
    @Nullable
    @Override
    public <T extends AbstractCrmPersonWithCardMapping> T tryGetMappingByPerson(@NotNull Class<T> type,
                                                                                @NotNull CrmPerson person) {
        // Fails when the person has several mappings of the type.
        return Iterables.getOnlyElement(getMappingsByPerson(type, person), null);
    }

    @NotNull
    @Override
    public <T extends AbstractCrmCardMapping> Collection<T> getMappingsByCard(@NotNull Class<T> type,
                                                                              @NotNull CrmCard card) {
        Collection<T> result = Lists.newArrayList();
        for (T mapping : aem.getAllCached(type)) {
            CrmCard mappedCard = mapping.getCrmCard();
            // Mappings without a card are skipped and never match.
            if (mappedCard != null && mappedCard.getId().equals(card.getId())) {
                result.add(mapping);
            }
        }
        return result;
    }

    @NotNull
    @Override
    public <T extends AbstractCrmCardMapping> Collection<T> getCardMappingsByPerson(@NotNull Class<T> type,
                                                                                    @NotNull CrmPerson person) {
        // The card ids are gathered into a set first, so each mapping needs one lookup; a person
        // with no cards gives an empty result.
        Set<Guid> cardIds = Sets.newHashSet();
        for (CrmCard card : person.getCards()) {
            cardIds.add(card.getId());
        }
        Collection<T> result = Lists.newArrayList();
        for (T mapping : aem.getAllCached(type)) {
            CrmCard mappedCard = mapping.getCrmCard();
            if (mappedCard != null && cardIds.contains(mappedCard.getId())) {
                result.add(mapping);
            }
        }
        return result;
    }

    /**
     * Returns null when the card has no mapping of the type.
     */
    @Nullable
    @Override
    public <T extends AbstractCrmCardMapping> T tryGetSingleMappingByCard(@NotNull Class<T> type,
                                                                          @NotNull CrmCard card) {
        // Fails when the card has several mappings of the type.
        return Iterables.getOnlyElement(getMappingsByCard(type, card), null);
    }

    @Override
    public void deleteAllMappings() {
        // Iterates over a snapshot taken with Lists.newArrayList, so the deletes never run while
        // the cached collection itself is being iterated.
        for (AbstractCrmCardMapping mapping : Lists.newArrayList(aem.getAllCached(AbstractCrmCardMapping.class))) {
            aem.delete(mapping);
        }
    }

    @Override
    public int countAll() {
        // Counts the same set that deleteAllMappings removes: every cached AbstractCrmCardMapping
        // instance, across subtypes.
        return aem.getAllCached(AbstractCrmCardMapping.class).size();
    }
}
