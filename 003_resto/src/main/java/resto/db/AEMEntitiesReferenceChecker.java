/*
 * Registers, at construction, a listener that runs before each commit of the given memory entity
 * manager and passes the entities changed in the transaction to the inherited
 * validateBeforeCommit. Entities from the updated set and from the backup map's keys are merged,
 * and only those the manager still contains are validated.
 */
package resto.db;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Проверяет, что ссылки на сущности, которые появились или изменились в транзакции, валидны: указывают на живые закэшированные сущности
 */
public class AEMEntitiesReferenceChecker extends EntitiesReferenceChecker {

    public AEMEntitiesReferenceChecker(AbstractMemoryEntityManager em) {
        super(em);
        em.addBeforeTransactionCommitListener(new ReferenceCheckerCommitListenerAdapter());
    }

    protected class ReferenceCheckerCommitListenerAdapter implements TransactionCommitListener<CachedEntity> {
        @Override
        public void onCommit(Set<CachedEntity> updated, Map<CachedEntity, ByValue<CachedEntity>> updatedBackup, Set<CachedEntity> deleted) {

            // An entity present in both updated and updatedBackup appears twice in the list, since
            // no distinct step is applied.
            final Collection<CachedEntity> entities = Stream.concat(updated.stream(), updatedBackup.keySet().stream())
                    .filter(entityManager::contains)
                    .collect(Collectors.toList());
            validateBeforeCommit(entities);
        }
    }

}
