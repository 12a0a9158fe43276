/*
 * Bundles a CRM person with an optional user wrapper and one CrmCardWrapper per card of that
 * person. The card wrappers are built once, in the public constructor. Callers get them afterwards
 * only as a copied list or as a map keyed by card id.
 */
package resto.crm.counteragents.processor;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.processor.user.CrmUserWrapper;
import resto.db.DataClass;
import resto.db.Guid;

@DataClass
public class CrmPersonWrapper {
  @NotNull
  @org.jetbrains.annotations.NotNull
  private final CrmPerson crmPerson;
  @Nullable
  private CrmUserWrapper user;
  @NotNull
  @org.jetbrains.annotations.NotNull
  private final List<CrmCardWrapper> cards;

  /**
   * Leaves the person null and the card list empty; only the public constructor fills them from a
   * person.
   */
  protected CrmPersonWrapper() {
    this.crmPerson = null;
    this.cards = Lists.newArrayList();
  }

  public CrmPersonWrapper(@org.jetbrains.annotations.NotNull CrmPerson crmPerson) {
    this.crmPerson = crmPerson;
    // Wrappers follow the order of crmPerson.getCards(). Later accessors copy this list but hand
    // out the same wrapper objects, so a change to one wrapper, such as setting its discount card,
    // is seen through every later call.
    this.cards = Lists.newLinkedList();
    for (CrmCard crmCard : crmPerson.getCards()) {
      this.cards.add(new CrmCardWrapper(crmCard));
    }
  }

  @org.jetbrains.annotations.NotNull
  public CrmPerson getCrmPerson() {
    return crmPerson;
  }

  @Nullable
  public CrmUserWrapper getUser() {
    return user;
  }

  public void setUser(@Nullable CrmUserWrapper user) {
    this.user = user;
  }

  @org.jetbrains.annotations.NotNull
  public ImmutableCollection<CrmCardWrapper> getCards() {
    // A snapshot copy, so callers cannot add or remove cards.
    return ImmutableList.copyOf(cards);
  }

  public Map<Guid, CrmCardWrapper> getCardsByIds() {
    // Guava's uniqueIndex builds an immutable map in list order and throws
    // IllegalArgumentException if two wrappers share a card id.
    return Maps.uniqueIndex(cards, new Function<CrmCardWrapper, Guid>() {
      @Override
      public Guid apply(CrmCardWrapper input) {
        return input.getCrmCard().getId();
      }
    });
  }
}
