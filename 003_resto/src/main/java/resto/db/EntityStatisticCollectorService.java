/*
 * Defines a server component that collects statistics from uncommitted new, tracked and external
 * entity sets.
 */
package resto.db;

import java.util.Set;

import resto.config.ServerComponent;

public interface EntityStatisticCollectorService extends ServerComponent {

	void collectStatistic(Set<CachedEntity> uncommitedNewEntities, Set<CachedEntity> trackedEntities, Set<CachedEntity> externalEntities);
}
