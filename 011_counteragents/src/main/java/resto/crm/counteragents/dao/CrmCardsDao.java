/*
 * Declares card reads that leave out deleted cards, plus bulk deletion and a total count, which
 * CrmDataImporter checks before importing.
 */
package resto.crm.counteragents.dao;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.model.CrmCard;

public interface CrmCardsDao {

    @NotNull
    Collection<CrmCard> getAllNotDeletedCards();

    @NotNull
    Collection<CrmCard> getAllNotDeletedAnonymousCards();

    void deleteAllCards();

    int countAll();

}
