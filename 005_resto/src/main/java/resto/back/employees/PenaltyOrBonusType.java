/*
 * Defines a cached, persisted kind of penalty or bonus for employees. It holds a flag telling
 * which of the two it is, a required short notation, an optional default sum and comment, and a
 * system flag. The full constructor saves the entity at once, and getNotationLocal reads the
 * notation.
 */
package resto.back.employees;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * A kind of penalty or bonus given to employees, with its default sum and short notation.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PenaltyOrBonusType extends LocalizableNamePersistedEntity {

    /**
     * The default is true, so a type counts as a penalty unless it is set to false.
     */
    @DefaultBool(true)
    private boolean penalty;

    /**
     * Short notation of the type. It is required.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private LocalizableValue notation;

    /**
     * Default sum of the penalty or bonus. It is null when the type has none.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal sum;

    /**
     * Optional comment, null by default.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private LocalizableValue comment;

    /**
     * The default is false, so a type is not a system type unless it is marked as one.
     */
    @DefaultBool(false)
    private boolean system;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected PenaltyOrBonusType() {
        // Leaves the required notation null until the persistence layer fills it.
        notation = null;
    }

    /** Makes the type and saves it. */
    public PenaltyOrBonusType(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name, boolean penalty,
                              @org.jetbrains.annotations.NotNull LocalizedMessages notation, @Nullable BigDecimal sum,
                              @Nullable LocalizableValue comment, boolean system) {
        super(id, name);
        this.penalty = penalty;
        // The notation is wrapped in a new LocalizableValue, while the comment is stored as
        // passed.
        this.notation = new LocalizableValue(notation);
        this.sum = sum;
        this.comment = comment;
        this.system = system;
        // save() comes last so the stored entity carries every assigned field.
        save();
    }

    /** Short notation of the type, in the server's language. */
    @org.jetbrains.annotations.NotNull
    public String getNotationLocal() {
        return notation.getValue();
    }
}
