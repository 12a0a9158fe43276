/*
 * For each CRM person, builds one processor from each registered factory, passing the person
 * wrapper along with the shared mappings dao and entity manager. The factories are fixed at
 * construction, so the result follows registration order.
 */
package resto.crm.counteragents.processor;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.dao.CrmMappingsDao;
import resto.db.EntityManager;

/**
 * Зарегистрированные обработчики персон CRM: для каждой персоны каждая фабрика создаёт свой
 * обработчик, в порядке регистрации.
 */
public class CrmPersonProcessorRegistry {

    @NotNull
    private final List<ProcessorFactory<CrmPersonProcessor, CrmPersonWrapper>> factories;
    @NotNull
    private final CrmMappingsDao dao;
    @NotNull
    private final EntityManager em;

    public CrmPersonProcessorRegistry(
            @NotNull List<ProcessorFactory<CrmPersonProcessor, CrmPersonWrapper>> factories,
            @NotNull CrmMappingsDao dao,
            @NotNull EntityManager em) {
        // ImmutableList.copyOf takes a snapshot, unaffected by later changes to the argument, and
        // throws on null elements.
        this.factories = ImmutableList.copyOf(factories);
        this.dao = dao;
        this.em = em;
    }

    @NotNull
    public Collection<CrmPersonProcessor> getRegisteredProcessors(@NotNull CrmPersonWrapper personWrapper) {
        // Built afresh on each call; an empty factory list gives an empty collection.
        List<CrmPersonProcessor> result = Lists.newArrayList();
        for (ProcessorFactory<CrmPersonProcessor, CrmPersonWrapper> factory : factories) {
            result.add(factory.createProcessor(personWrapper, dao, em));
        }
        return result;
    }
}
