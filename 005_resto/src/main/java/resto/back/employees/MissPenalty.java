/*
 * Defines a cached, persisted penalty for missing a scheduled shift. It has a required sum and
 * short notation and an optional localized comment, and the full constructor stores the entity as
 * soon as it is built.
 */
package resto.back.employees;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * The penalty for missing a scheduled shift.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class MissPenalty extends LocalizableNamePersistedEntity {

    /**
     * The amount of the penalty. It is required, so the constructor takes it as non-null.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum;

    /**
     * Optional free comment, null by default.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private LocalizableValue comment;

    /**
     * Short notation of the penalty. It is required.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private LocalizableValue notation;

    /**
     * Leaves the required fields null until the persistence layer fills them.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected MissPenalty() {
        sum = null;
        notation = null;
    }

    /** Makes the penalty and saves it. */
    public MissPenalty(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name,
                       @org.jetbrains.annotations.NotNull BigDecimal sum, @Nullable LocalizableValue comment,
                       @org.jetbrains.annotations.NotNull LocalizedMessages notation) {
        super(id, name);
        this.sum = sum;
        this.comment = comment;
        // The notation is wrapped in a new LocalizableValue built from the messages, while the
        // comment is stored as given.
        this.notation = new LocalizableValue(notation);
        // save() runs after every field is assigned, so the stored state includes all of them.
        save();
    }
}
