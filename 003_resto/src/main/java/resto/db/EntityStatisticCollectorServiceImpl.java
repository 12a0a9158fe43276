package resto.db;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import resto.utils.log4j.RestoLogger;

/**
 * Statistics of the entities written by each committed transaction: how many entities of each class
 * were created, updated and deleted, logged at debug level.
 */
public class EntityStatisticCollectorServiceImpl implements EntityStatisticCollectorService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @Override
    public void initialize() {
    }

    @Override
    public void collectStatistic(Set<CachedEntity> uncommitedNewEntities, Set<CachedEntity> trackedEntities, Set<CachedEntity> externalEntities) {
        // Counting streams over all three sets, so it is done only when debug output is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug.format("Committed entities by class: created %s, updated %s, deleted %s",
                    countByClass(uncommitedNewEntities), countByClass(trackedEntities), countByClass(externalEntities));
        }
    }

    /**
     * Number of entities of each class, by simple class name in alphabetical order.
     */
    private static Map<String, Long> countByClass(Set<CachedEntity> entities) {
        // Classes are grouped by simple name, so two classes with one simple name share a count.
        // The result reads, for example, {Order=2, Product=1}.
        return entities.stream().collect(Collectors.groupingBy(
                entity -> TypesUtil.getDataClass(entity).getSimpleName(), TreeMap::new, Collectors.counting()));
    }
}
