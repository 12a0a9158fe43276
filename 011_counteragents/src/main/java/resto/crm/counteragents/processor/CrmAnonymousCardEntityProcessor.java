/*
 * Processor for entities tied to one anonymous card. It holds the card wrapper and the entity
 * manager, sends the public save-or-update and delete calls to the wrapper loops of
 * CrmEntityProcessor, and narrows the per-entity update hook to updateByCrmCard.
 */
package resto.crm.counteragents.processor;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.model.CrmCard;
import resto.db.EntityManager;
import resto.db.PersistedEntity;

/**
 * Базовый класс для интеграции сущностей с крм-картой, обрабатывающий анонимные карты.
 */
public abstract class CrmAnonymousCardEntityProcessor<T extends PersistedEntity, W extends AbstractEnityWrapper<T>>
        extends CrmEntityProcessor<T, W> implements CrmAnonymousCardProcessor {

    @NotNull
    private final CrmCardWrapper cardWrapper;
    @NotNull
    private final EntityManager em;

    protected CrmAnonymousCardEntityProcessor(@NotNull CrmCardWrapper cardWrapper, @NotNull EntityManager em) {
        super();
        this.cardWrapper = cardWrapper;
        this.em = em;
    }

    @NotNull
    public CrmCardWrapper getCardWrapper() {
        return cardWrapper;
    }

    @NotNull
    public CrmCard getCardSaved() {
        // Reads the stored card by the id of the wrapped card on every call, so the result comes
        // from the entity manager rather than from the wrapper.
        return em.getStrict(CrmCard.class, cardWrapper.getCrmCard().getId());
    }
    
    @Override
    public void processSaveOrUpdate() {
        processSaveOrUpdateInternal();

    }

    @Override
    public void processDeletion() {
        processDeletionInternal();
    }

    @Override
    protected void updateBySpecific(@NotNull T savedEntity, @NotNull W wrapper) {
        // Runs inside saveOrUpdateBySpecific after the entity is created or updated and before the
        // created or updated hook fires.
        updateByCrmCard(savedEntity, wrapper);
    }

    protected abstract void updateByCrmCard(@NotNull T savedEntity, @NotNull W wrapper);
}
