/*
 * Base for change events. It holds the action type that processors read to decide whether to
 * restore, soft-delete or leave the deleted flag unchanged.
 */
package resto.crm.counteragents.processor;

import org.hibernate.validator.NotNull;

import resto.db.DataClass;

@DataClass
public abstract class CrmModificationEvent {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final CrmModificationType actionType;

    /**
     * Defaults to IGNORE, so an event built without a type changes no deleted flag.
     */
    protected CrmModificationEvent() {
        this.actionType = CrmModificationType.IGNORE;
    }

    protected CrmModificationEvent(@org.jetbrains.annotations.NotNull CrmModificationType actionType) {
        this.actionType = actionType;
    }

    @org.jetbrains.annotations.NotNull
    public CrmModificationType getActionType() {
        return actionType;
    }
}
