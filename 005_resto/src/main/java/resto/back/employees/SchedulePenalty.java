/*
 * Defines a cached, persisted penalty for coming late or leaving early, chosen by type. It holds a
 * required notation, sum, minute threshold and type, plus an optional comment. The full
 * constructor saves the entity at once. After that, only the comment can be changed, through
 * setComment, which wraps the change in updating() and update().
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
 * A penalty for coming late or leaving early by up to a number of minutes.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class SchedulePenalty extends LocalizableNamePersistedEntity {

    /**
     * Short notation of the penalty. It is required.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private LocalizableValue notation;

    /**
     * The amount of the penalty. It is required.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum;

    /** The most minutes of lateness (early leaving) the penalty is for. */
    @Updatable
    private int tresholdMinutes;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private SchedulePenaltyType type;

    /**
     * Optional comment, null by default. It is the only field with a setter.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private LocalizableValue comment;

    /**
     * Leaves the required fields null until the persistence layer fills them.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected SchedulePenalty() {
        notation = null;
        sum = null;
        type = null;
    }

    /** Makes the penalty and saves it. */
    public SchedulePenalty(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name,
                           @org.jetbrains.annotations.NotNull LocalizedMessages notation,
                           @org.jetbrains.annotations.NotNull BigDecimal sum, int tresholdMinutes,
                           @org.jetbrains.annotations.NotNull SchedulePenaltyType type) {
        super(id, name);
        // The notation is wrapped in a new LocalizableValue built from the messages.
        this.notation = new LocalizableValue(notation);
        this.sum = sum;
        this.tresholdMinutes = tresholdMinutes;
        this.type = type;
        // save() runs after all fields are assigned, so the stored penalty is complete.
        save();
    }

    @org.jetbrains.annotations.NotNull
    public SchedulePenaltyType getType() {
        return type;
    }

    public void setComment(@Nullable LocalizableValue comment) {
        // updating() is called before the field changes and update() after it, the same bracket
        // PaymentStrategy.setPayment uses around its changes.
        updating();
        this.comment = comment;
        update();
    }
}
