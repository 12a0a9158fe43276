/*
 * Before-commit listener that removes from the updated map every entity whose changes are confined
 * to the given system fields, and copies the previous state back onto it. It registers itself with
 * the entity manager in initialize. It is switched on from the core properties and can be toggled
 * through setEnabled. Entities whose business-field check is disabled are counted as forced
 * updates and kept, and the check is switched back on for every updated entity.
 */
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

public abstract class SystemOnlyChangesFilter implements ServerComponent, TransactionCommitListener<CachedEntity> {

    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Fields left out of the comparison, so differences in them alone do not count as a change.
     */
    private final Collection<Field> systemFields;

    private final AbstractMemoryEntityManager em;
    private boolean enabled;

    protected SystemOnlyChangesFilter(AbstractMemoryEntityManager em, RestoCoreProperties restoProperties, Collection<Field> systemFields) {
        this.em = em;
        this.enabled = restoProperties.isFilterOutSystemOnlyChangesOnCommit();
        this.systemFields = systemFields;
    }

    @Override
    public void initialize() {
        em.addBeforeTransactionCommitListener(this);
    }

    @Override
    public void onCommit(Set<CachedEntity> created, Map<CachedEntity, ByValue<CachedEntity>> updated, Set<CachedEntity> deleted) {
        if (enabled) {
            int filteredOutCount = 0;
            int remainCount = 0;
            int bumpedCount = 0;
            // An explicit iterator is used so that filtered entries can be removed from the map
            // while looping over it.
            for (final Iterator<Map.Entry<CachedEntity, ByValue<CachedEntity>>> iterator = updated.entrySet().iterator(); iterator.hasNext();) {
                final Map.Entry<CachedEntity, ByValue<CachedEntity>> entry = iterator.next();
                final CachedEntity entity = entry.getKey();
                final CachedEntity previousState = entry.getValue().value();
                final boolean isBusinessFieldsCheckEnabled = entity.isBusinessFieldsCheckEnabled();

                // The flag is read first and then reset to true, so turning it off forces an
                // entity through only one commit.
                bumpedCount += isBusinessFieldsCheckEnabled ? 0 : 1;
                entity.setBusinessFieldsCheckEnabled(true);

                // Example: an entity whose check is on and whose only change is in a system field
                // is reverted and removed; the same entity with the check off is kept and counted
                // both as remaining and as bumped.
                if (isBusinessFieldsCheckEnabled && isBusinessFieldsEqual(entity, previousState, false)) {
                    if (LOG.isTraceEnabled())
                        LOG.trace(String.format("Entity %s has changes only in system fields and will be reverted to previous state: %s", entity, previousState));

                    // Copies the previous state back onto the in-memory entity, so the object no
                    // longer holds system-field changes that are not committed.
                    EntityUtil.deepClone(previousState, entity);
                    iterator.remove();
                    filteredOutCount++;
                } else {
                    remainCount++;
                    // Log every 10000th entity with business changes.
                    if (LOG.isDebugEnabled() && remainCount % 10_000 == 0) {
                        LOG.debug(String.format("%dth updated entity is of class %s and has business changes:%n%s%n%s",
                            remainCount, TypesUtil.getDataClass(entity), XMLConverter.INSTANCE.getXml(previousState), XMLConverter.INSTANCE.getXml(entity)));
                    }
                }
            }

            if (LOG.isDebugEnabled())
                LOG.debug(String.format("%d entities reverted. Updated: %d, including forced updates: %d.", filteredOutCount, remainCount, bumpedCount));
        }
    }

    /**
     * Сравнить две версии объекта по бизнес-полям.
     *
     * @param entity тело объекта
     * @param previousState предыдущее состояние объекта
     * @param cutoffEntities флаг cutoffEntities для ReflectionUtil.byValueEqual
     * @return результат сравнения
     */
    public boolean isBusinessFieldsEqual(CachedEntity entity, CachedEntity previousState, boolean cutoffEntities) {
        // Compares all fields of the entity except the system ones.
        Iterable<Field> f = Iterables.filter(ReflectionUtil.getFields(entity), Predicates.not(Predicates.in(systemFields)));
        try {
            return ReflectionUtil.byValueEqual(entity, previousState, f, cutoffEntities);
        } catch (Exception e) {
            // Any failure during comparison counts as a difference, so the entity stays in the
            // updated map and is committed.
            LOG.error.format(e, "Entity differs from its previous state. Perhaps it was changed.");
            return false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
