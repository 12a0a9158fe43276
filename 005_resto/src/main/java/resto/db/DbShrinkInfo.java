package resto.db;

import java.util.Date;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.utils.DateUtils;

/**
 * Когда база последний раз сжималась (удалялись данные до даты) и когда это сжатие закончилось.
 * В таблице одна строка.
 */
@javax.persistence.Entity
@AccessType("field")
public class DbShrinkInfo extends Entity {

    /** Дата, до которой удалены данные при последнем сжатии. */
    @DefaultNull
    @Nullable
    private Date lastDbShrinkDate;

    /**
     * Null for a database never shrunk, as the Guid constructor leaves both dates unset.
     */
    @DefaultNull
    @Nullable
    private Date lastDbShrinkExecutionEndTime;

    @ConstructorWithoutArgs
    protected DbShrinkInfo() {
    }

    /** The record of a database that has not been shrunk. */
    public DbShrinkInfo(Guid id) {
        // Both dates stay null.
        super(id);
    }

    @Nullable
    public Date getLastDbShrinkDate() {
        // Null when the database has never been shrunk.
        return lastDbShrinkDate;
    }

    public void setLastDbShrinkDate(@Nullable Date lastDbShrinkDate) {
        this.lastDbShrinkDate = DateUtils.copyDate(lastDbShrinkDate);
    }

    public void setLastDbShrinkExecutionEndTime(@Nullable Date lastDbShrinkExecutionEndTime) {
        this.lastDbShrinkExecutionEndTime = DateUtils.copyDate(lastDbShrinkExecutionEndTime);
    }
}
