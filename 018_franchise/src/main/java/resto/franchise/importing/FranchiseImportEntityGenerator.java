/*
 * Central resolver for a franchise import batch. It holds the imported DTOs and one importer per
 * DTO class, and each importer receives this generator so it can resolve references. Lookups go
 * first to the EntityManager by id, then by franchise original id. When nothing is stored, the
 * matching DTO is found in the batch and imported, which may recurse into further references.
 * Importers must be registered through getImporters before any generation.
 */
package resto.franchise.importing;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.franchise.FranchiseReplicatableEntity;
import resto.franchise.dto.ReplicationEntityDto;
import resto.utils.log4j.RestoLogger;

public class FranchiseImportEntityGenerator {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final Collection<ReplicationEntityDto> entities;
    /**
     * Keyed by the DTO's exact runtime class, so a subclass DTO finds no importer.
     */
    private final Map<Class<? extends ReplicationEntityDto>, FranchiseEntityImporter> importers = Maps.newHashMap();

    public FranchiseImportEntityGenerator(Collection<ReplicationEntityDto> entities) {
        this.entities = entities;
    }

    public Map<Class<? extends ReplicationEntityDto>, FranchiseEntityImporter> getImporters() {
        return importers;
    }

    public <T extends CachedEntity> T generateOrUpdateEntity(ReplicationEntityDto entityDto) {
        FranchiseEntityImporter<T, ReplicationEntityDto> importer = importers.get(entityDto.getClass());
        if (importer != null) {
            return importer.generateOrUpdateEntity(entityDto);
        } else {
            throw new RuntimeException(String.format("Importer for class %s not found", entityDto.getClass().getSimpleName()));
        }
    }

    @NotNull
    public <T extends CachedEntity & FranchiseReplicatableEntity> T getOrGenerateEntityByOriginalId(Class<T> cls, @Nullable UUID id) {
        T entity = getEntityByOriginalId(cls, id);
        // Throws when the entity is neither stored nor in the batch, so the result is never null.
        return entity != null ? entity : generateEntityByOriginalId(id);
    }

    @NotNull
    public <T extends CachedEntity> T generateEntityByOriginalId(@Nullable UUID id) {
        ReplicationEntityDto entityDto = null;
        // A linear scan without a break, so when several DTOs share the id the last one wins; a
        // null id matches nothing and leads to the exception below.
        for (ReplicationEntityDto entity : entities) {
            if (entity.getOriginalId().equals(id)) {
                entityDto = entity;
            }
        }
        if (entityDto != null) {
            CachedEntity entity = generateOrUpdateEntity(entityDto);
            return (T) entity;
        } else {
            throw new RuntimeException(String.format("Entity with id %s not found in imported data", id));
        }
    }

    @Nullable
    public <T extends CachedEntity & FranchiseReplicatableEntity> T getEntityByOriginalId(Class<T> cls, @Nullable UUID uuid) {
        if (uuid == null){
            return null;
        }

        Guid id = Guid.fromUUID(uuid);
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // The direct lookup treats the original id as a local id first; only on a miss are all
        // stored entities scanned by franchise original id.
        T result = em.get(cls, id);
        if (result == null) {
            Collection<T> savedEntities = em.getAll(cls);
            List<T> foundEntities = new ArrayList<>();
            for (T entity : savedEntities) {
                if (id.equals(entity.getFranchiseOriginalId())) {
                    foundEntities.add(entity);
                }
            }

            switch (foundEntities.size()) {
                case 0: return null;
                case 1: return foundEntities.iterator().next();
                // Example: a deleted entity with id 1 and a live one with id 2 sort as 2, 1, so
                // the live one is returned.
                default:
                    // not deleted entities first, then by id
                    foundEntities.sort((e1, e2) -> ComparisonChain.start()
                            .compareFalseFirst(e1.isDeleted(), e2.isDeleted())
                            .compare(e1.getId(), e2.getId())
                            .result());

                    // Warns only when a non-deleted entity sits after the first one, which means
                    // there are at least two live duplicates.
                    if (foundEntities.stream().skip(1).anyMatch(en -> !en.isDeleted())) {
                        LOG.warn.format("Too many not deleted entities found while resolving %s[%s]: %d.Using first of: %s", cls.getSimpleName(), id, foundEntities.size(), foundEntities);
                    }

                    return foundEntities.iterator().next();
            }
        }

        return result;
	}

    public void updateEntityIds(@NotNull FranchiseReplicatableEntity entity, @NotNull ReplicationEntityDto entityDto) {
        // If the entity's id equals the original GUID, the original id is cleared, and when no
        // unique id exists yet a fresh Guid becomes it. Otherwise the original GUID is kept as the
        // original id and the entity's own id becomes the unique id. An existing unique id is
        // never overwritten.
        entity.setFranchiseOriginalId(entity.getId().equals(entityDto.getOriginalGuid()) ? null : entityDto.getOriginalGuid());
        if (entity.getFranchiseUniqueId() == null) {
            entity.setFranchiseUniqueId(entity.getId().equals(entityDto.getOriginalGuid()) ? Guid.next() : entity.getId());
        }
        // The master id always follows the DTO guid, overwriting any earlier value.
        entity.setFranchiseMasterId(entityDto.getGuid());
    }

}
