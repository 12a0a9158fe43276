/*
 * Processing status of an incoming invoice. Each constant is assigned to one of four Editable
 * groups, and the constructor turns that group into four boolean flags once, which the getters
 * then return. getEditableStatuses gathers the constants whose flag marks them as editable.
 */
package resto.external.egais.model.incoming;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.external.egais.model.EgaisEditableStatus;
import resto.localization.enums.LocalizableName;

@DataClassEntityField
public enum EgaisIncomingInvoiceStatus implements LocalizableName, EgaisEditableStatus, EnumeratedAsString {

    NO_ACK(Editable.EDITABLE),
    TO_SEND(Editable.ACCOUNTABLE),
    SENT(Editable.ACCOUNTABLE),
    ERROR_TO_SEND(Editable.EDITABLE),
    CHANGED_ACT_CONFIRMED_BY_EGAIS(Editable.ACCOUNTABLE),
    CHANGED_ACT_REJECTED_BY_EGAIS(Editable.EDITABLE),
    CHANGED_ACT_CONFIRMED_BY_SUPPLIER(Editable.ACCOUNTABLE),
    CHANGED_ACT_REJECTED_BY_SUPPLIER(Editable.CANCELLED),
    CONFIRMED(Editable.ACCOUNTABLE),
    REJECTED(Editable.CANCELLED),
    REPEALED_LATER(Editable.REPEALED);

    /**
     * Marked transient so the group is not treated as a stored column. It is fixed per constant.
     */
    @Transient
    @NotNull
    private final Editable statusGroup;
    private final boolean editable;
    private final boolean accountable;
    private final boolean cancelled;
    private final boolean repealed;

    EgaisIncomingInvoiceStatus(@NotNull Editable editable) {
        this.statusGroup = editable;
        // Only the EDITABLE group gives true. NO_ACK, ERROR_TO_SEND and
        // CHANGED_ACT_REJECTED_BY_EGAIS belong to it, so getEditableStatuses returns these three.
        this.editable = (editable == Editable.EDITABLE);
        // REPEALED counts as accountable as well, so REPEALED_LATER has both accountable and
        // repealed set to true. That keeps repealed invoices accountable when the invoice
        // reprocesses.
        this.accountable = (editable == Editable.ACCOUNTABLE) || (editable == Editable.REPEALED);
        // CANCELLED applies to REJECTED and CHANGED_ACT_REJECTED_BY_SUPPLIER, and neither of them
        // is editable or accountable.
        this.cancelled = editable == Editable.CANCELLED;
        this.repealed = editable == Editable.REPEALED;
    }

    @NotNull
    public static Set<EgaisIncomingInvoiceStatus> getEditableStatuses() {
        return Arrays.stream(values()).filter(EgaisIncomingInvoiceStatus::isEditable).collect(Collectors.toSet());
    }

    @NotNull
    public Editable getStatusGroup() {
        return statusGroup;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean isAccountable() {
        return accountable;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isRepealed() {
        return repealed;
    }

    public enum Editable {
        EDITABLE,
        ACCOUNTABLE,
        CANCELLED,
        REPEALED
    }

}
