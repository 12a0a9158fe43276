package resto.db.revisions;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.rpc.UsesDB;

/**
 * Reads and writes the stored revision records used by the revision managers.
 */
public interface RevisionDao {

    /**
     * Делает все необходимые подготовительные работы для использования DbRevisionManager
     * Создает глобальную запись ревизии, если ничего еще не создано
     * @return global revision
     */
    int initDbVersion();

    /**
     * Stores the highest revision up to which data has been cleaned.
     */
    void updateMaxCleanedRevision(int revision);

    int getMaxCleanedRevision();


    /**
     * Stored global revision; DbRevisionManager treats it as the reserved upper bound of issued
     * numbers.
     */
    int getGlobalRevision();

    /**
     * Called before commit, in the same transaction as the changes.
     */
    void updateGlobalRevision(int newRevision);

    /**
     * @param entityClass the entity class
     * @param where any additional criterions for select. Could be null
     * @return minimal revision of given uncached entities
     */
    int getMinRevisionFor(@NotNull Class<? extends CachedEntity> entityClass, @Nullable Criterion where);

    /**
     * @return maximum revision without gap (with shift from current revision by getReplicationShift()) or 0
     * @see resto.db.revisions.DbRevisionManager#getMaxCommittedRevision()
     */
    @UsesDB
    int getMaxExportableRevision();

}
