/*
 * For each anonymous CRM card, builds one processor from each registered factory, handing every
 * factory the card wrapper together with the shared mappings dao and entity manager. The factory
 * list is fixed when the registry is built, so processors come out in registration order.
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
 * Зарегистрированные обработчики анонимных крм-карт: для каждой карты каждая фабрика создаёт свой
 * обработчик, в порядке регистрации.
 */
public class CrmAnonymousCardProcessorsRegistry {

    @NotNull
    private final List<ProcessorFactory<CrmAnonymousCardProcessor, CrmCardWrapper>> factories;
    @NotNull
    private final CrmMappingsDao dao;
    @NotNull
    private final EntityManager em;

    public CrmAnonymousCardProcessorsRegistry(
            @NotNull List<ProcessorFactory<CrmAnonymousCardProcessor, CrmCardWrapper>> factories,
            @NotNull CrmMappingsDao dao,
            @NotNull EntityManager em) {
        // Snapshot of the caller's list: later changes to it have no effect here, and Guava
        // rejects null elements.
        this.factories = ImmutableList.copyOf(factories);
        this.dao = dao;
        this.em = em;
    }

    @NotNull
    public Collection<CrmAnonymousCardProcessor> getRegisteredProcessors(@NotNull CrmCardWrapper cardWrapper) {
        // A new list and new processors on every call, nothing is cached; with no factories the
        // result is empty.
        List<CrmAnonymousCardProcessor> result = Lists.newArrayList();
        for (ProcessorFactory<CrmAnonymousCardProcessor, CrmCardWrapper> factory : factories) {
            result.add(factory.createProcessor(cardWrapper, dao, em));
        }
        return result;
    }
}
