package resto.franchise;

import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

/**
 * Entity that is replicated between franchise servers. Its copies on the different servers are
 * tied together by the unique id; the master id names the copy it was taken from.
 */
public interface FranchiseReplicatableEntity {

    Guid getId();

    boolean isDeleted();

    /**
     * Copies of one entity on different servers share this id.
     */
    @Nullable
    Guid getFranchiseUniqueId();

    void setFranchiseUniqueId(@Nullable Guid uniqueId);

    /**
     * Deprecated; the unique id and the master id tie the copies together.
     */
    @Deprecated
    @Nullable
    Guid getFranchiseOriginalId();

    @Deprecated
    void setFranchiseOriginalId(@Nullable Guid originalId);

    @Nullable
    Guid getFranchiseMasterId();

    void setFranchiseMasterId(@Nullable Guid masterId);
}
