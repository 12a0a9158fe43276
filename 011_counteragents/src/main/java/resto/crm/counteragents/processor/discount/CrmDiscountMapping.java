/*
 * Persisted, cached link between a CRM card and a discount card, read and written through fields.
 * The discount card is stored as a reference through a custom Hibernate type. The override of
 * getCrmCard makes the card mandatory.
 */
package resto.crm.counteragents.processor.discount;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.RestoException;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.processor.AbstractCrmCardMapping;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.front.card.DiscountCard;

@Entity
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@AccessType("field")
public class CrmDiscountMapping extends AbstractCrmCardMapping {
  @NotNull
  @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
  @org.jetbrains.annotations.NotNull
  private final DiscountCard discountCard;

  /**
   * No-argument constructor for Hibernate, which fills the fields itself.
   */
  protected CrmDiscountMapping() {
    super();
    this.discountCard = null;
  }

  public CrmDiscountMapping(@org.jetbrains.annotations.NotNull CrmCard crmCard,
      @org.jetbrains.annotations.NotNull DiscountCard discountCard) {
    super(crmCard);
    this.discountCard = discountCard;
  }

  @org.jetbrains.annotations.NotNull
  public DiscountCard getDiscountCard() {
    return discountCard;
  }

  @org.jetbrains.annotations.NotNull
  @Override
  public CrmCard getCrmCard() {
    // Narrows the parent's nullable card to non-null. Because this override runs on any call
    // through AbstractCrmCardMapping, a discount mapping without a card throws here, and the null
    // checks in CrmProcessorUtil never skip it.
    CrmCard crmCard = super.getCrmCard();

    if (crmCard == null) {
      throw RestoException.format("Discount mapping cannot exist with null card");
    }

    return crmCard;
  }
}
