/*
 * Holds its own list of by-value entity wrappers, copied from the collection passed in, and
 * exposes that list read-only.
 */
package resto.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import resto.core.EntityUtil;

/**
 * Изолированный набор сущностей, хранимых по значению.
 */
@DataClass
public class IsolatedEntitiesContext {

    private List<ByValue<CachedEntity>> entities;

    protected IsolatedEntitiesContext() {
    }

    public IsolatedEntitiesContext(Collection<ByValue<CachedEntity>> entities) {
        // The copy means later changes to the caller's collection do not affect this context.
        this.entities = new ArrayList<>(entities);
    }

    public List<ByValue<CachedEntity>> getEntities() {
        // Returns a read-only view, not a copy, so callers cannot add or remove entries.
        return Collections.unmodifiableList(entities);
    }

    @Override
    public String toString() {
        // Groups the elements by the simple name of each element's class and hands the groups to
        // EntityUtil.formatEntitiesCounts for the summary.
        Map<String, List<ByValue<CachedEntity>>> counts =
                entities.stream().collect(Collectors.groupingBy(entity -> entity.getClass().getSimpleName()));
        return String.format("IsolatedEntitiesContext{entities=%d %s}", entities.size(), EntityUtil.formatEntitiesCounts(counts));
    }

}
