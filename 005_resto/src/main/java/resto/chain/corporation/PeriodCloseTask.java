package resto.chain.corporation;

import java.util.Date;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A scheduled closing of the period: from its date on, the data before the closing date can't
 * be changed (in a department, or in the whole corporation).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PeriodCloseTask extends PersistedEntity {

    /** The department whose period closes; null: the whole corporation. */
    @Updatable
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

    /** The date up to which the period closes. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date closeDate;

    /** When the period closes. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date executeDate;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected PeriodCloseTask() {
        closeDate = null;
        executeDate = null;
    }

    /**
     * Both dates are kept as the caller's Date objects, not copies; changing those objects later
     * changes the task.
     */
    public PeriodCloseTask(Guid id, @Nullable DepartmentEntity department, @org.jetbrains.annotations.NotNull Date closeDate,
                           @org.jetbrains.annotations.NotNull Date executeDate) {
        super(id);
        this.department = department;
        this.closeDate = closeDate;
        this.executeDate = executeDate;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        // Null means the whole corporation, not a missing department.
        return department;
    }

    @org.jetbrains.annotations.NotNull
    public Date getCloseDate() {
        // The stored Date itself; a caller that changes it changes the task's close date.
        return closeDate;
    }

    @org.jetbrains.annotations.NotNull
    public Date getExecuteDate() {
        return executeDate;
    }
}
