/*
 * Persistent base for entities that point at a CrmCard through a many-to-one link. The card may be
 * null, and subclasses can replace it only through the protected setter.
 */
package resto.crm.counteragents.processor;

import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.crm.counteragents.model.CrmCard;
import resto.db.CachedEntity;
import resto.db.Guid;

/**
 * Базовый class-helper для реализации крм-карт.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractCrmCardMapping extends CachedEntity {

    @ManyToOne
    private CrmCard crmCard;

    @SuppressWarnings("unused")
    protected AbstractCrmCardMapping() {
        this.crmCard = null;
    }

    protected AbstractCrmCardMapping(@Nullable CrmCard crmCard) {
        // Every mapping built with this constructor gets a fresh Guid, whether or not a card is
        // given.
        super(Guid.next());
        this.crmCard = crmCard;
    }


    public int getItemsCount() {
        return 0;
    }

    @Nullable
    public CrmCard getCrmCard() {
        return crmCard;
    }
    
    protected void setCrmCard(CrmCard crmCard) {
        this.crmCard = crmCard;
    }
}
