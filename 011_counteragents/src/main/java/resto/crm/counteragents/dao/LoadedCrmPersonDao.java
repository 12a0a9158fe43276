/*
 * Stores and reads CrmPerson entities through an AbstractMemoryEntityManager, using its cache for
 * listing, deleting and counting.
 */
package resto.crm.counteragents.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.db.AbstractMemoryEntityManager;
import resto.db.Guid;

public class LoadedCrmPersonDao implements CrmPersonDao {
    private final AbstractMemoryEntityManager aem;

    public LoadedCrmPersonDao(AbstractMemoryEntityManager aem) {
        this.aem = aem;
    }

    @Override
    public @NotNull
    CrmPerson updateCrmPerson(@NotNull CrmPerson crmPerson,
                              @NotNull Set<CrmCard> cardToSaveOrUpdate) {
        // Stored version of the person, looked up by id; null when the person has not been stored
        // yet.
        CrmPerson originalPerson = aem.get(CrmPerson.class, crmPerson.getId());
        Map<Guid, CrmCard> allCards = Maps.newHashMap();
        if (originalPerson != null) {
            // Existing cards are kept, indexed by id; Guava's uniqueIndex throws if two of them
            // share an id.
            allCards.putAll(Maps.uniqueIndex(originalPerson.getCards(), CrmCard.FUNCTION_ID));
        } else {
            // A person not yet stored is saved first and starts with no prior cards.
            crmPerson.save();
        }
        for (CrmCard card : cardToSaveOrUpdate) {
            card.mergeSaveOrUpdate();
            // Given cards replace stored ones with the same id; for example stored {A, B} plus
            // given {B', C} gives {A, B', C}, so cards are added or refreshed but never dropped
            // here.
            allCards.put(card.getId(), card);
        }

        crmPerson.updating();
        crmPerson.setCards(Sets.newHashSet(allCards.values()));
        crmPerson.mergeSaveOrUpdate();
        // The result is read back from the manager by id, not taken from the argument object.
        return aem.getStrict(CrmPerson.class, crmPerson.getId());
    }

    @Override
    public @NotNull
    Collection<CrmPerson> getAllPersons() {
        return aem.getAllCached(CrmPerson.class);
    }

    @Override
    public void deleteAllPersons() {
        // Iterates over a copy, as the cards DAO does, so deletions cannot disturb the loop.
        for (CrmPerson person : Lists.newArrayList(aem.getAllCached(CrmPerson.class))) {
            aem.delete(person);
        }
    }

    @Override
    public int countAll() {
        return aem.getAllCached(CrmPerson.class).size();
    }
}
