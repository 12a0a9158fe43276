/*
 * Wraps a discount card together with the id of the CRM card it belongs to. Built from a mapping,
 * it gets the IGNORE type and the mapping's card id. Built from an action type and value, the card
 * id stays unset until setCrmCardId is called.
 */
package resto.crm.counteragents.processor.discount;

import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.crm.counteragents.processor.AbstractEnityWrapper;
import resto.crm.counteragents.processor.CrmModificationType;
import resto.db.ByValue;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.card.DiscountCard;

@DataClass
public class CrmDiscountCardWrapper extends AbstractEnityWrapper<DiscountCard> {
  /**
   * Marked transient, so this id is not persisted with the wrapper.
   */
  @Transient
  private Guid crmCardId;

  protected CrmDiscountCardWrapper() {
    super(null);
  }

  public CrmDiscountCardWrapper(@NotNull CrmModificationType actionType,
      @NotNull ByValue<DiscountCard> discountCard) {
    super(actionType, discountCard);
  }

  public CrmDiscountCardWrapper(@NotNull CrmDiscountMapping mapping) {
    super(CrmModificationType.IGNORE, ByValue.wrap(mapping.getDiscountCard()));
    this.crmCardId = mapping.getCrmCard().getId();
  }

  @NotNull
  public Guid getCrmCardId() {
    // Reading the id before it is set fails instead of returning null.
    if (crmCardId == null) {
      throw RestoException.format("CrmCard id is not specified for %s", toString());
    }
    return crmCardId;
  }

  public void setCrmCardId(@NotNull Guid crmCardId) {
    this.crmCardId = crmCardId;
  }
}
