/*
 * Implements CrmPersonDao with four methods that each throw UnsupportedOperationException, so a
 * caller handed this implementation gets that runtime exception from every call instead of a
 * result.
 */
package resto.crm.counteragents.dao;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;

public class DbCrmPersonDao implements CrmPersonDao {

    @Override
    public @NotNull
    CrmPerson updateCrmPerson(@NotNull CrmPerson personPattern,
                              @NotNull Set<CrmCard> cardToSaveOrUpdate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public @NotNull
    Collection<CrmPerson> getAllPersons() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAllPersons() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int countAll() {
        throw new UnsupportedOperationException();
    }
}
