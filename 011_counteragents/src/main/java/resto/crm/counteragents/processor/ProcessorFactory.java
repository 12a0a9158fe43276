/*
 * Creates a processor P for a wrapper W, given the mappings DAO and entity manager.
 */
package resto.crm.counteragents.processor;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.dao.CrmMappingsDao;
import resto.db.EntityManager;

public interface ProcessorFactory<P,W> {
  @NotNull
  P createProcessor(W wrapper, @NotNull CrmMappingsDao dao, @NotNull EntityManager em);
}
