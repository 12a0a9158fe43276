/*
 * Keeps EGAIS organizations in an in-memory entity manager and finds them by client registration
 * id through one unique equality index, which the constructor builds and registers.
 * getOrCreateByClientRegId is built on the plain lookup, so both read the same index.
 */
package resto.external.egais.dao;

import com.google.common.collect.Ordering;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.external.egais.model.entities.EgaisOrganizationEntity;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;

public class LoadedEgaisOrganizationEntitiesDao {
    private final DefaultIndexedView<EgaisOrganizationEntity, String, Guid, Guid> indexOrgByClientRegId;
    private final AbstractMemoryEntityManager em;

    /**
     * The filter accepts every organization, so every one is indexed, and the unique flag allows
     * at most one entity per client registration id.
     */
    public LoadedEgaisOrganizationEntitiesDao(@NotNull AbstractMemoryEntityManager entityManager) {
        indexOrgByClientRegId = new DefaultIndexedView<>(
                "EgaisOrganizationEntity_clientRegId", org -> org.getClientRegId(), IndexHashingStrategy.EQUALITY, org -> true, Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(), Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                true // unique
        );
        entityManager.addIndexedView(EgaisOrganizationEntity.class, indexOrgByClientRegId);
        this.em = entityManager;
    }

    public Collection<EgaisOrganizationEntity> getAll() {
        return em.getAll(EgaisOrganizationEntity.class);
    }

    @Nullable
    public EgaisOrganizationEntity getByClientRegId(@NotNull String clientRegId) {
        return indexOrgByClientRegId.getUniqueElement(clientRegId);
    }

    @NotNull
    public EgaisOrganizationEntity getOrCreateByClientRegId(@NotNull String clientRegId, @NotNull String name) {
        EgaisOrganizationEntity orgEntity = getByClientRegId(clientRegId);
        if (orgEntity == null) {
            orgEntity = new EgaisOrganizationEntity(Guid.next(), clientRegId, name);
            orgEntity.save();
        }
        return orgEntity;
    }
}
