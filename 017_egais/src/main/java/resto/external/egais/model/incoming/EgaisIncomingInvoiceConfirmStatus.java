/*
 * Confirmation state of an incoming invoice. Each constant carries an editable flag, and RECEIVED
 * is the only one set to true, so getEditableStatuses returns a set holding just RECEIVED.
 */
package resto.external.egais.model.incoming;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.localization.enums.LocalizableName;

@DataClassEntityField
public enum EgaisIncomingInvoiceConfirmStatus implements LocalizableName, EnumeratedAsString {
    RECEIVED(true),
    CONFIRMED(false),
    DISCARDED(false),
    REPEALED(false);

    private final boolean editable;

    EgaisIncomingInvoiceConfirmStatus(boolean editable) {
        this.editable = editable;
    }

    @NotNull
    public static Set<EgaisIncomingInvoiceConfirmStatus> getEditableStatuses() {
        // Builds a new set on every call by filtering all constants on isEditable.
        return Arrays.stream(values()).filter(EgaisIncomingInvoiceConfirmStatus::isEditable).collect(Collectors.toSet());
    }

    public boolean isEditable() {
        return editable;
    }
}
