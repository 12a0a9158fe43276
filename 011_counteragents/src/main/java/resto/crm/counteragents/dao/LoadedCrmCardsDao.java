/*
 * Answers card queries from the in-memory cache of an AbstractMemoryEntityManager, filtering on
 * the deleted and anonymous flags, and deletes cards through the same manager.
 */
package resto.crm.counteragents.dao;

import com.google.common.collect.Lists;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.model.CrmCard;
import resto.db.AbstractMemoryEntityManager;

public class LoadedCrmCardsDao implements CrmCardsDao {

    @NotNull
    private final AbstractMemoryEntityManager aem;

    public LoadedCrmCardsDao(@NotNull AbstractMemoryEntityManager aem) {
        this.aem = aem;
    }

    @Override
    public @NotNull
    Collection<CrmCard> getAllNotDeletedCards() {
        // Matches are copied into a new list, so the caller gets a filtered collection separate
        // from the cached one.
        Collection<CrmCard> cards = aem.getAllCached(CrmCard.class);
        Collection<CrmCard> result = Lists.newLinkedList();
        for (CrmCard card : cards) {
            if (!card.isDeleted())
                result.add(card);
        }
        return result;
    }

    @NotNull
    @Override
    public Collection<CrmCard> getAllNotDeletedAnonymousCards() {
        Collection<CrmCard> cards = aem.getAllCached(CrmCard.class);
        Collection<CrmCard> result = Lists.newLinkedList();
        for (CrmCard card : cards) {
            if (!card.isDeleted() && card.isAnonymous())
                result.add(card);
        }
        return result;
    }

    @Override
    public void deleteAllCards() {
        // Iterates over a copy, so the loop is not disturbed even if delete changes the cached
        // collection.
        for (CrmCard card : Lists.newArrayList(aem.getAllCached(CrmCard.class))) {
            aem.delete(card);
        }
    }

    @Override
    public int countAll() {
        // Counts every cached card, deleted ones included, unlike the two query methods.
        return aem.getAllCached(CrmCard.class).size();
    }
}
