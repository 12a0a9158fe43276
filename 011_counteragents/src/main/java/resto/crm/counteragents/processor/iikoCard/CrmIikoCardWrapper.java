/*
 * Carries an iikoCard id together with the modification type inherited from CrmModificationEvent.
 * The id is set once and never changes.
 */
package resto.crm.counteragents.processor.iikoCard;

import org.hibernate.validator.NotNull;

import resto.crm.counteragents.processor.CrmModificationEvent;
import resto.crm.counteragents.processor.CrmModificationType;
import resto.db.DataClass;
import resto.db.Guid;

@DataClass
public class CrmIikoCardWrapper extends CrmModificationEvent {
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid iikoCardId;

    /**
     * No-argument constructor that leaves the id null. Code outside the class hierarchy cannot
     * call it.
     */
    protected CrmIikoCardWrapper() {
        iikoCardId = null;
    }

    public CrmIikoCardWrapper(@org.jetbrains.annotations.NotNull CrmModificationType actionType,
            @org.jetbrains.annotations.NotNull Guid iikoCardId) {
        super(actionType);
        this.iikoCardId = iikoCardId;
    }

    /**
     * Built from a stored mapping and marked IGNORE, so the id it carries describes existing state
     * and requests no change.
     */
    public CrmIikoCardWrapper(@org.jetbrains.annotations.NotNull CrmIikoCardMapping mapping) {
        this(CrmModificationType.IGNORE, mapping.getIikoCardId());
    }

    @org.jetbrains.annotations.NotNull
    public Guid getIikoCardId() {
        return iikoCardId;
    }
}
