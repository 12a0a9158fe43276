/*
 * Links an anonymous CRM card to a discount card. The factory builds each processor and loads the
 * existing CrmDiscountMapping for the saved card. That cached mapping then drives fillCardInfo,
 * getRelatedWrappers and the update step. The generic overrides cast the entity and wrapper to
 * discount-card types and delegate to typed overloads, which forward create, update and delete
 * events to CrmDiscountUtil.
 */
package resto.crm.counteragents.processor.discount;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.dao.CrmMappingsDao;
import resto.crm.counteragents.processor.AbstractEnityWrapper;
import resto.crm.counteragents.processor.CrmAnonymousCardEntityProcessor;
import resto.crm.counteragents.processor.CrmAnonymousCardProcessor;
import resto.crm.counteragents.processor.CrmCardWrapper;
import resto.crm.counteragents.processor.ProcessorFactory;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.front.card.DiscountCard;

class CrmDiscountAnonymousCardProcessor extends CrmAnonymousCardEntityProcessor {

  private static final ProcessorFactory<CrmAnonymousCardProcessor, CrmCardWrapper> FACTORY =
      new ProcessorFactory<CrmAnonymousCardProcessor, CrmCardWrapper>() {
        @Override
        public CrmAnonymousCardProcessor createProcessor(CrmCardWrapper wrapper,
            @NotNull CrmMappingsDao dao,
            @NotNull EntityManager em) {
          // The mapping is loaded right after construction, so every processor from this factory
          // has it set before any other call; an instance built another way would see it as null.
          CrmDiscountAnonymousCardProcessor processor = new CrmDiscountAnonymousCardProcessor(wrapper, dao, em);
          processor.initMappings();
          return processor;
        }
      };

  public static ProcessorFactory<CrmAnonymousCardProcessor, CrmCardWrapper> getFactory() {
    return FACTORY;
  }

  @NotNull
  private final CrmMappingsDao dao;

  /**
   * Null when the saved card has no discount mapping; replaced after each update with the mapping
   * CrmDiscountUtil leaves.
   */
  private CrmDiscountMapping mapping;

  private CrmDiscountAnonymousCardProcessor(@NotNull CrmCardWrapper cardWrapper,
      @NotNull CrmMappingsDao dao,
      @NotNull EntityManager em) {
    super(cardWrapper, em);
    this.dao = dao;
  }


  private void initMappings() {
    this.mapping = this.dao.tryGetSingleMappingByCard(CrmDiscountMapping.class, getCardSaved());
  }

  protected void updateByCrmCard(@NotNull DiscountCard savedEntity,
      @NotNull CrmDiscountCardWrapper wrapper) {
    // Holds zero or one entry, keyed by the discount card's id, so the utility can see and change
    // the current mapping.
    Map<Guid, CrmDiscountMapping> mappings = Maps.newHashMap();

    if (mapping != null) {
      mappings.put(mapping.getDiscountCard().getId(), mapping);
    }

    CrmDiscountUtil
        .updateAndSaveDiscoutCardByCrmCard(savedEntity, getCardSaved(), mappings);

    // getOnlyElement throws if the map ends up empty or with more than one entry, so every update
    // must leave exactly one mapping.
    mapping = Iterables.getOnlyElement(mappings.values());
  }

  @Override
  public void fillCardInfo() {
    if (mapping != null) {
      CrmCardWrapper wrapper = getCardWrapper();
      // Writes into the shared card wrapper, so the person wrapper that owns it sees the discount
      // card too.
      wrapper.setDiscountCard(new CrmDiscountCardWrapper(mapping));
    }
  }

  @Override
  @NotNull
  protected Collection<CrmDiscountCardWrapper> getRelatedWrappers() {
    Collection<CrmDiscountCardWrapper> result;

    // Yields zero or one wrapper; one built from the mapping carries the IGNORE modification type.
    if (mapping == null) {
      result = Collections.emptyList();
    } else {
      result = Collections.singleton(new CrmDiscountCardWrapper(mapping));
    }

    return result;
  }

  protected void fireUpdated(DiscountCard entity) {
    CrmDiscountUtil.fireUpdated(entity);
  }

  protected void fireCreated(DiscountCard entity) {
    CrmDiscountUtil.fireCreated(entity);
  }

  protected void fireDeleted(DiscountCard entity) {
    CrmDiscountUtil.fireDeleted(entity);
  }

  @Override
  protected void updateByCrmCard(@NotNull PersistedEntity entity,
      @NotNull AbstractEnityWrapper wrapper) {
    // A ClassCastException results if the parent passes any other entity or wrapper type.
    updateByCrmCard((DiscountCard) entity, (CrmDiscountCardWrapper) wrapper);
  }

  @Override
  protected void fireDeleted(PersistedEntity entity) {
    fireDeleted((DiscountCard) entity);
  }

  @Override
  protected void fireCreated(PersistedEntity entity) {
    fireCreated((DiscountCard) entity);
  }

  @Override
  protected void fireUpdated(PersistedEntity entity) {
    fireUpdated((DiscountCard) entity);
  }
}
