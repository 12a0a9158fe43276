/*
 * A modification event that carries a ByValue of a persisted entity. CrmEntityProcessor reads it
 * to find the stored original and create or update it, and reads the inherited action type to
 * choose between restoring and deleting.
 */
package resto.crm.counteragents.processor;

import org.hibernate.validator.NotNull;

import resto.db.ByValue;
import resto.db.DataClass;
import resto.db.PersistedEntity;

@DataClass
public abstract class AbstractEnityWrapper<T extends PersistedEntity> extends CrmModificationEvent {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final ByValue<T> entity;

    @SuppressWarnings("unused")
    protected AbstractEnityWrapper() {
        this.entity = null;
    }

    protected AbstractEnityWrapper(@org.jetbrains.annotations.NotNull ByValue<T> entity) {
        // With no action type given, the parent constructor sets IGNORE.
        super();
        this.entity = entity;
    }

    protected AbstractEnityWrapper(@org.jetbrains.annotations.NotNull CrmModificationType actionType,
            @org.jetbrains.annotations.NotNull ByValue<T> entity) {
        super(actionType);
        this.entity = entity;
    }

    @org.jetbrains.annotations.NotNull
    public ByValue<T> getEntity() {
        return entity;
    }
}
