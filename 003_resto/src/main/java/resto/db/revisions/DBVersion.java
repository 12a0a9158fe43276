package resto.db.revisions;

import org.hibernate.annotations.AccessType;

import resto.db.ConstructorWithoutArgs;
import resto.db.Entity;
import resto.db.Guid;

/**
 * The revision record of the database (table DBVersion, one row): the global revision stored with
 * the data and the revision up to which data has been cleaned.
 */
@javax.persistence.Entity
@AccessType("field")
public class DBVersion extends Entity {

    /**
     * Starts at 0 in a new row. RevisionDaoImpl changes it with an HQL update, not through this
     * object.
     */
    private int revision;

    /**
     * Starts at 0 in a new row and is written by HQL update.
     */
    private int maxCleanedRevision;

    @ConstructorWithoutArgs
    protected DBVersion() {
    }

    /**
     * Used by RevisionDaoImpl.initDbVersion to create the single row.
     */
    DBVersion(Guid id) {
        super(id);
    }

    public int getRevision() {
        return revision;
    }

    public int getMaxCleanedRevision() {
        return maxCleanedRevision;
    }
}
