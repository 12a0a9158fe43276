package resto.crm.counteragents.processor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.model.CrmCard;

/**
 * Интерфейс, который мы используем для интеграции персоны с crm-картой.
 */
public interface CrmPersonProcessor {

    void processSaveOrUpdate();

    void processDeletion();

    /**
     * Receives the cards that were unlinked from the person.
     */
    void processCardsDeleted(@NotNull Collection<CrmCard> unlinkedCards);

    void fillPersonInfo();

}
