/*
 * Declares person persistence: updateCrmPerson stores a person together with a set of cards and
 * returns a non-null person, alongside listing, bulk deletion and a count.
 */
package resto.crm.counteragents.dao;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;

public interface CrmPersonDao {

    @NotNull
    CrmPerson updateCrmPerson(@NotNull CrmPerson crmPerson,
                              @NotNull Set<CrmCard> cardToSaveOrUpdate);

    @NotNull
    Collection<CrmPerson> getAllPersons();

    void deleteAllPersons();

    int countAll();
}
