package resto.db;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import resto.config.ServerComponent;
import resto.core.EntityUtil;
import resto.core.RestoCoreProperties;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

/**
 * Filters out entities that were changed in system fields only:
 * before a transaction commit such entities are reverted to their previous state
 * and removed from the backup.
 */
public abstract class SystemOnlyChangesFilter implements ServerComponent, TransactionCommitListener<CachedEntity> {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final Collection<Field> systemFields;

    private final AbstractMemoryEntityManager em;

    private boolean enabled;

    protected SystemOnlyChangesFilter(AbstractMemoryEntityManager entityManager, RestoCoreProperties restoProperties, Collection<Field> systemFields) {
        this.em = entityManager;
        this.enabled = restoProperties.isFilterOutSystemOnlyChangesOnCommit();
        this.systemFields = systemFields;
    }

    @Override
    public void initialize() {
        em.addBeforeTransactionCommitListener(this);
    }

    @Override
    public void onCommit(Set<CachedEntity> created, Map<CachedEntity, ByValue<CachedEntity>> backup, Set<CachedEntity> deleted) {
        if (enabled) {
            int filteredOutCount = 0;
            int remainCount = 0;
            int bumpedCount = 0;
            for (Iterator<Map.Entry<CachedEntity, ByValue<CachedEntity>>> iterator = backup.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<CachedEntity, ByValue<CachedEntity>> entry = iterator.next();
                CachedEntity entity = entry.getKey();
                CachedEntity previousState = entry.getValue().value();

                // entities with the check disabled are always kept as updated
                boolean checkEnabled = entity.isBusinessFieldsCheckEnabled();
                // Counts entities whose check was disabled; they are always kept as updated.
                bumpedCount += checkEnabled ? 0 : 1;
                // The flag is reset to true for every backed-up entity, so a forced update applies
                // to one commit only.
                entity.setBusinessFieldsCheckEnabled(true);

                if (checkEnabled && isBusinessFieldsEqual(entity, previousState, false /*cutoffEntities*/)) {
                    if (LOG.isTraceEnabled()) {
                        LOG.trace(String.format("Entity %s has changes only in system fields and will be reverted to previous state: %s", entity, previousState));
                    }
                    // Copies the previous state back into the live entity, so its system-field
                    // changes are discarded, and removing the backup entry makes the commit treat
                    // it as unchanged.
                    EntityUtil.deepClone(previousState, entity);
                    // Removal goes through the iterator because the backup map is changed while it
                    // is being walked.
                    iterator.remove();
                    filteredOutCount++;
                } else {
                    remainCount++;
                    // Only every 10000th kept entity is dumped as XML, which keeps debug logs
                    // small on large commits.
                    if(LOG.isDebugEnabled() && remainCount % 10000 == 0) {
                        LOG.debug(String.format("%dth updated entity is of class %s and has business changes:%n%s%n%s", remainCount, TypesUtil.getDataClass(entity), XMLConverter.INSTANCE.getXml(previousState), XMLConverter.INSTANCE.getXml(entity)));
                    }
                }
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("%d entities reverted. Updated: %d, including forced updates: %d.", filteredOutCount, remainCount, bumpedCount));
            }
        }
    }

    /**
     * Compares current state of the {@code entity} with its {@code previousState},
     * ignoring system fields.
     *
     * @param cutoffEntities passed on to the by-value comparison of entity fields
     */
    public boolean isBusinessFieldsEqual(CachedEntity entity, CachedEntity previousState, boolean cutoffEntities) {
        // Every field except the configured system fields takes part in the comparison.
        Iterable<Field> fields = Iterables.filter(ReflectionUtil.getFields(entity), Predicates.not(Predicates.in(this.systemFields)));
        try {
            return ReflectionUtil.byValueEqual(entity, previousState, fields, cutoffEntities);
        } catch (Exception e) {
            // A comparison failure is logged and treated as not equal, so the entity stays updated
            // rather than being reverted.
            LOG.error.format(e, "Entity differs from its previous state. Perhaps it was changed.");
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
