/*
 * Checks that the foreign-key references held by cached entities point to entities that have ids
 * and are present either in the entity manager or in an allowed set. It also checks that no
 * different stored instance shares a referenced id. The constructor registers a listener, so every
 * created or updated entity is checked at once and the first problem throws. Commit-time and
 * deserialization-time checks instead collect all missing references into one exception. The
 * deserialization check also walks into referenced entities whose loader is not cacheable.
 */
package resto.db;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.IncorrectReferenceException;
import resto.MissingReference;
import resto.db.loaders.AllEntityLoaders;
import resto.db.loaders.CachedEntityLoader;
import resto.db.metadata.ForeignKeysHelper;
import resto.utils.log4j.RestoLogger;

public abstract class EntitiesReferenceChecker {
	private final static RestoLogger LOG = RestoLogger.getLogger();

	protected final EntityManager entityManager;

	protected EntitiesReferenceChecker(EntityManager entityManager) {
		this.entityManager = entityManager;
		// The adapter below validates only onCreated and onUpdated; updating and deleted events
		// are ignored.
		entityManager.addListener(CachedEntity.class, new ObjectEventListenerAdapter());
	}

	protected void validateOnSaveOrUpdate(CachedEntity entity) {
		// Here the collector is null and checkIsSaved is false, so only null ids and same-id
		// conflicts throw; missing references are never reported at this stage.
		assertReferencedSavedAndNotDuplicated(entity, Collections.<CachedEntity>emptySet(), false, false, false, null);
	}

	protected void validateBeforeCommit(Collection<CachedEntity> entities) {
		// Collected references keep their discovery order, so the exception lists them as they
		// were found.
		Collection<MissingReference> missingReferencedEntities = new LinkedHashSet<>();
		for (CachedEntity entity : entities) {
			assertReferencedSavedAndNotDuplicated(entity, Collections.<CachedEntity> emptySet(), true, false, false,
					missingReferencedEntities);
		}
		if (!missingReferencedEntities.isEmpty()) {
			throw new IncorrectReferenceException(missingReferencedEntities);
		}
	}

	public void validateAfterDeserialization(@NotNull Iterable<CachedEntity> entities, @NotNull Collection<CachedEntity> referencedEntities) {
		Collection<MissingReference> missingReferencedEntities = new LinkedHashSet<>();
		for (CachedEntity entity : entities) {
			assertReferencedSavedAndNotDuplicated(entity, referencedEntities, true, true, true,
					missingReferencedEntities);
		}
		if (!missingReferencedEntities.isEmpty()) {
			throw new IncorrectReferenceException(missingReferencedEntities);
		}
	}

	private void assertReferencedSavedAndNotDuplicated(@NotNull CachedEntity entityToCheck,
			@NotNull Collection<CachedEntity> referencedEntities, boolean checkIsSaved,
			boolean recurseIntoNonCachedEntities, boolean preloadingEnabled, @Nullable Collection<MissingReference> missingReferencedEntities) {
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("Validating entity %s references are not duplicated%s%s", entityToCheck,
					(checkIsSaved ? " and saved" : ""), (preloadingEnabled ? " (preloading enabled)" : "")));
		}

		// Breadth-first walk. The identity-based queued set lets each instance in a reference
		// cycle be visited exactly once, so the loop ends even when entities refer to each other.
		Queue<CachedEntity> entitiesToCheck = new ArrayDeque<>();
		entitiesToCheck.add(entityToCheck);
		Set<CachedEntity> queuedEntities = Collections.newSetFromMap(new IdentityHashMap<CachedEntity, Boolean>());
		queuedEntities.add(entityToCheck);

		while (!entitiesToCheck.isEmpty()) {
			CachedEntity entity = entitiesToCheck.poll();
			Map<String, CachedEntity> pathToReferencedEntityMap = ForeignKeysHelper.getAllReferencedEntities(entity);
			for (Map.Entry<String, CachedEntity> entry : pathToReferencedEntityMap.entrySet()) {
				String path = entry.getKey();
				CachedEntity referencedEntity = entry.getValue();
				if (referencedEntity.getId() == null) {
					throw IncorrectReferenceException.newNullId().format(
							"Entity refers another entity with null id: '%s' is referenced by '%s' via '%s' path",
							referencedEntity, entity, path);
				}

				CachedEntityLoader cachedEntityLoader = AllEntityLoaders.getEntityLoader(referencedEntity.getClass());
				// A reference counts as cacheable if its loader caches, or if it needs preloading
				// and preloading is on, which only validateAfterDeserialization passes. Only
				// cacheable references are reported as missing or as conflicting.
				boolean loaderIsCacheable = cachedEntityLoader.isCacheable()
						|| (cachedEntityLoader.isPreloadRequired() && preloadingEnabled);

				// Only non-cacheable targets are queued, and only when recursion is requested. The
				// references of cacheable targets are therefore not walked.
				if (recurseIntoNonCachedEntities && !cachedEntityLoader.isCacheable() && queuedEntities.add(referencedEntity)) {
					entitiesToCheck.add(referencedEntity);
				}

				// same instance
				if (!entity.equals(referencedEntity)) {
					// already in current session
					if (!entityManager.contains(referencedEntity) && !referencedEntities.contains(referencedEntity)) {
						// Neither the session nor the allowed set holds this exact instance, so
						// the stored entity with the same id is fetched. That tells a missing
						// target apart from a conflicting copy.
						CachedEntity originalEntity = entityManager.get(TypesUtil.getDataClass(referencedEntity),
								referencedEntity.getId());
						if (originalEntity == null) {
							// reference missing and must not be added in current session
							// ignoring missing non-cacheable refs if we didn't check for if they are saved
							if (checkIsSaved && loaderIsCacheable) {
								MissingReference missingReference = new MissingReference(referencedEntity, entity, path);
								// Without a collector, the first missing reference fails
								// immediately as a one-element exception.
								if(missingReferencedEntities == null) {
									throw new IncorrectReferenceException(Collections.singleton(missingReference));
								}
								missingReferencedEntities.add(missingReference);
							}
						} else if(loaderIsCacheable) {
							// entity in context differ from reference
							throw IncorrectReferenceException.newSameId()
									.format("Invalid reference. Entity with same id as referenced entity already exists. "
													+ "%s is referenced by %s via '%s' path but %s exists.%nReferencing entity: %s%nReferenced entity:  %s%nExisting entity:    %s",
											Entity.defaultToString(referencedEntity), Entity.defaultToString(entity), path,
											Entity.defaultToString(originalEntity), entity, referencedEntity, originalEntity);
						}
					}
				}
			}
		}
	}

	private class ObjectEventListenerAdapter implements ObjectEventListener<CachedEntity> {
		@Override
		public void onCreated(CachedEntity entity) {
			validateOnSaveOrUpdate(entity);
		}

		@Override
		public void onUpdating(CachedEntity entity) {
		}

		@Override
		public void onUpdated(CachedEntity entity) {
			validateOnSaveOrUpdate(entity);
		}

		@Override
		public void onDeleted(CachedEntity entity) {
		}
	}
}
