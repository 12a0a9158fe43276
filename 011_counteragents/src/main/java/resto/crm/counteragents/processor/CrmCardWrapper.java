/*
 * Carries a CrmCard to CrmAnonymousCardEntityProcessor together with optional discount and iiko
 * card parts. The parts hold no reference back to the card, so setBackReferences copies the card
 * id into the discount part. That call only reaches a discount part that was set before it.
 */
package resto.crm.counteragents.processor;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.processor.discount.CrmDiscountCardWrapper;
import resto.crm.counteragents.processor.iikoCard.CrmIikoCardWrapper;
import resto.db.DataClass;

/**
 * Объект, описывающий крм-карту для передачи ее на {@link CrmAnonymousCardEntityProcessor}.
 */
@DataClass
public class CrmCardWrapper {

    /**
     * The card is fixed at construction. The two parts can be set or cleared at any time.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final CrmCard crmCard;

    @Nullable
    private CrmDiscountCardWrapper discountCard;
    
    @Nullable
    private CrmIikoCardWrapper iikoCard;

    @SuppressWarnings("unused")
    protected CrmCardWrapper() {
        this.crmCard = null;
    }


    public CrmCardWrapper(@org.jetbrains.annotations.NotNull CrmCard crmCard) {
        this.crmCard = crmCard;
    }

    @org.jetbrains.annotations.NotNull
    public CrmCard getCrmCard() {
        return crmCard;
    }

    @Nullable
    public CrmDiscountCardWrapper getDiscountCard() {
        return discountCard;
    }

    public void setDiscountCard(@Nullable CrmDiscountCardWrapper discountCard) {
        this.discountCard = discountCard;
    }
    
    @Nullable
    public CrmIikoCardWrapper getIikoCard() {
        return iikoCard;
    }

    public void setIikoCard(@Nullable CrmIikoCardWrapper iikoCard) {
        this.iikoCard = iikoCard;
    }

    /**
     * Описываем связи между частями крм-карты, потому что бизнес-сущности не хранят обратные ссылки на друг друга.
     */
    public void setBackReferences() {
        //описываем связь с карт-дисконта
        if (discountCard != null) {
            // Only the discount part receives the card id. A missing discount part is skipped, and
            // the iiko part is not touched here.
            discountCard.setCrmCardId(crmCard.getId());
        }
    }
}
