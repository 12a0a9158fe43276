package resto.db.revisions;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.replication.Replicatable;

/**
 * Keeps the revision record in the one row of the DBVersion table, through the Hibernate session of
 * the current thread.
 */
public class RevisionDaoImpl implements RevisionDao {

    @Override
    public int initDbVersion() {
        // Hibernate's uniqueResult throws when the table holds more than one row.
        DBVersion dbVersion = TypedCriteria.forClass(DBVersion.class).uniqueResult();
        if (dbVersion == null) {
            // On first start the row is created with revision 0. It is flushed at once so the HQL
            // updates and queries that follow reach it in the database.
            dbVersion = new DBVersion(Guid.next());
            HibernateSession.get().save(dbVersion);
            HibernateSession.flush();
        }
        return dbVersion.getRevision();
    }

    @Override
    public void updateMaxCleanedRevision(int revision) {
        // The bulk update goes straight to the database for every row. A DBVersion already loaded
        // in the session keeps its old values.
        HibernateSession.get().createQuery("update DBVersion set maxCleanedRevision = :revision")
                .setInteger("revision", revision)
                .executeUpdate();
    }

    @Override
    public int getMaxCleanedRevision() {
        // Expects the row that initDbVersion creates.
        return TypedCriteria.forClass(DBVersion.class).uniqueResultStrict().getMaxCleanedRevision();
    }

    @Override
    public int getGlobalRevision() {
        return TypedCriteria.forClass(DBVersion.class).uniqueResultStrict().getRevision();
    }

    @Override
    public void updateGlobalRevision(int newRevision) {
        // Like updateMaxCleanedRevision, this bypasses entities already loaded in the session.
        HibernateSession.get().createQuery("update DBVersion set revision = :revision")
                .setInteger("revision", newRevision)
                .executeUpdate();
    }

    /**
     * With no such entities, no revision is below any other: the result is Integer.MAX_VALUE.
     */
    @Override
    public int getMinRevisionFor(@NotNull Class<? extends CachedEntity> entityClass, @Nullable Criterion where) {
        final Criteria criteria = HibernateSession.get().createCriteria(entityClass).setProjection(Replicatable.REVISION_PROPERTY.min());
        if (where != null) {
            criteria.add(where);
        }
        final Number revision = (Number) criteria.uniqueResult();
        // MIN over no rows gives null, hence Integer.MAX_VALUE.
        return revision == null ? Integer.MAX_VALUE : revision.intValue();
    }

    /**
     * The revision below which every revision is committed, as the revision manager counts it.
     */
    @Override
    public int getMaxExportableRevision() {
        return RestoServiceLocator.get(RevisionManager.class).getMaxCommittedRevision();
    }
}
