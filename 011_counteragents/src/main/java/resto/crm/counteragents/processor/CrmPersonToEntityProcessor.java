/*
 * Base for processors that turn a CRM person into a persisted entity of type T. It keeps the
 * person wrapper and the entity manager, and passes save/update and deletion straight to the
 * parent's internal routines. Subclasses supply the entity-specific update through
 * updateByCrmPerson. getCrmPersonSaved reloads the person by id instead of using the wrapper's
 * copy.
 */
package resto.crm.counteragents.processor;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.model.CrmPerson;
import resto.db.EntityManager;
import resto.db.PersistedEntity;

public abstract class CrmPersonToEntityProcessor<T extends PersistedEntity, W extends AbstractEnityWrapper<T>>
    extends CrmEntityProcessor<T,W>
    implements CrmPersonProcessor {
  @NotNull
  private final CrmPersonWrapper crmPerson;
  @NotNull
  protected final EntityManager em;

  protected CrmPersonToEntityProcessor(@NotNull final CrmPersonWrapper crmPerson,
      @NotNull final EntityManager em) {
    this.crmPerson = crmPerson;
    this.em = em;
  }

  @NotNull
  public CrmPersonWrapper getPersonWrapper() {
    return crmPerson;
  }

  @NotNull
  public CrmPerson getCrmPersonSaved() {
    return this.em.getStrict(CrmPerson.class, this.crmPerson.getCrmPerson().getId());
  }

  @Override
  public void processSaveOrUpdate() {
    processSaveOrUpdateInternal();
  }

  @Override
  public void processDeletion() {
    processDeletionInternal();
  }

  /**
   * Declared final, so subclasses cannot replace this hook and must put their logic in
   * updateByCrmPerson.
   */
  @Override
  protected final void updateBySpecific(@NotNull T savedEntity,
      @NotNull W wrapper) {
    updateByCrmPerson(savedEntity, wrapper);
  }

  protected abstract void updateByCrmPerson(@NotNull T savedEntity,
      @NotNull W crmPerson);

}
