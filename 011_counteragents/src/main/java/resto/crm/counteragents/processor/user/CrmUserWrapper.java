/*
 * Carries a User reference, a modification type and an optional CRM auth card id between the CRM
 * processors. It is built either from incoming data with an explicit action type or from a stored
 * CrmUserMapping.
 */
package resto.crm.counteragents.processor.user;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.processor.AbstractEnityWrapper;
import resto.crm.counteragents.processor.CrmModificationType;
import resto.db.ByValue;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.User;

@DataClass
public class CrmUserWrapper extends AbstractEnityWrapper<User> {
    /**
     * Идентификатор авторизационной карты CRM
     */
    private final Guid crmAuthCardId;

    /** For deserialization only */
    @SuppressWarnings({"UnusedDeclaration"})
    protected CrmUserWrapper() {
        super();
        // Deserialization leaves the card id null, which callers read as "no auth card given".
        crmAuthCardId = null;
    }

    public CrmUserWrapper(
            @NotNull CrmModificationType actionType,
            @NotNull ByValue<User> user,
            Guid crmAuthCardId) {
        super(actionType, user);
        this.crmAuthCardId = crmAuthCardId;
    }

    public CrmUserWrapper(@NotNull final CrmUserMapping mapping) {
        // No action type is passed on this path, only the user reference. A mapping without a card
        // gives a null card id.
        super(ByValue.wrap(mapping.getUser()));
        final CrmCard crmCard = mapping.getCrmCard();
        crmAuthCardId = crmCard == null ? null : crmCard.getId();

    }

    public Guid getCrmAuthCardId() {
        return crmAuthCardId;
    }
}
