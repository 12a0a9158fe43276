package resto.replication;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * What the server keeps of its exchange with UOC: the revision of its last upload, the period of
 * the uploads and the web address that UOC gave. There is one, with a predefined id.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class UocReplicationState extends PersistedEntity {

    /** -1 until the first upload. */
    @Updatable
    private int lastRevision = -1;

    /** Minutes between uploads until UOC asks for another period. */
    @Updatable
    private int schedulePeriodInMinutes = 10;

    @Updatable
    @DefaultNull
    @Nullable
    private String webAddress;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected UocReplicationState() {
    }

    /**
     * A new state starts with the field defaults: lastRevision -1 and a period of 10 minutes.
     */
    public UocReplicationState(Guid id) {
        super(id);
    }

    public int getLastRevision() {
        return lastRevision;
    }

    public void setLastRevision(int lastRevision) {
        // Saved even when the value is unchanged.
        updating();
        this.lastRevision = lastRevision;
        update();
    }

    public int getSchedulePeriodInMinutes() {
        return schedulePeriodInMinutes;
    }

    /**
     * The period is stored as given, without a range check.
     */
    public void setSchedulePeriodInMinutes(int schedulePeriodInMinutes) {
        updating();
        this.schedulePeriodInMinutes = schedulePeriodInMinutes;
        update();
    }

    @Nullable
    public String getIikoWebAddress() {
        return webAddress;
    }

    public void setIikoWebAddress(@Nullable String webAddress) {
        updating();
        this.webAddress = webAddress;
        update();
    }
}
