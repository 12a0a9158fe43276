/*
 * Static helpers for card mappings that are keyed by an internal id. assertMappingValidFor keeps
 * the link between an internal id and a CRM card one-to-one. filCardsInfo passes each mapping
 * whose card belongs to a given set of card wrappers to a callback.
 */
package resto.crm.counteragents.processor;

import com.google.common.base.Function;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.crm.counteragents.model.CrmCard;
import resto.db.Guid;
import resto.utils.Pair;

public final class CrmProcessorUtil {

  private CrmProcessorUtil() {
  }

  /**
   * Checks both directions; mappings with a null card are ignored. Example with mappings {A ->
   * card X}: (A, Y) fails the first check, (B, X) fails the loop, and (A, X) passes.
   */
  public static void assertMappingValidFor(@NotNull Guid internalId, @NotNull Guid crmCardId,
      @NotNull Map<Guid, ? extends AbstractCrmCardMapping> mappings) {
    if (mappings.containsKey(internalId)) {
      AbstractCrmCardMapping mapping = mappings.get(internalId);
      CrmCard crmCard = mapping.getCrmCard();
      if (crmCard != null && !crmCard.getId().equals(crmCardId)) {
        throw RestoException.format("Specific info %s already mapped to another card %s", internalId, crmCardId);
      }
    }

    for (Map.Entry<Guid, ? extends AbstractCrmCardMapping> entry : mappings.entrySet()) {
      CrmCard crmCard = entry.getValue().getCrmCard();
      if (crmCard != null && crmCardId.equals(crmCard.getId())) {
        if (!((internalId).equals(entry.getKey()))) {
          throw RestoException.format("Card %s already mapped to specific info %s", crmCardId, entry.getKey());
        }
      }
    }
  }


  /**
   * Mappings with a null card, or a card absent from cardsByIds, are skipped. A wrapper that
   * already has a discount card aborts the whole pass before the callback runs. The callback's
   * Boolean result is ignored.
   */
  public static <T extends AbstractCrmCardMapping> void filCardsInfo(
      @NotNull Map<Guid, CrmCardWrapper> cardsByIds,
      @NotNull Collection<T> mappings,
      @NotNull Function<Pair<T, CrmCardWrapper>, Boolean> callback) {
    for (T mapping : mappings) {
      CrmCard crmCard = mapping.getCrmCard();
      if (crmCard != null && cardsByIds.containsKey(crmCard.getId())) {
        Guid crmCardId = crmCard.getId();
        CrmCardWrapper crmCardWrapper = cardsByIds.get(crmCardId);
        if (crmCardWrapper.getDiscountCard() != null) {
          throw RestoException.format("Discount card already specified for card %s", crmCardId);
        }

        callback.apply(Pair.create(mapping, crmCardWrapper));
      }
    }
  }
}
