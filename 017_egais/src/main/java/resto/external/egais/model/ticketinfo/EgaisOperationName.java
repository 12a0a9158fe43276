/*
 * Names the two ticket operations, confirm and unconfirm, with their wire strings and a
 * case-insensitive match for incoming operation names.
 */
package resto.external.egais.model.ticketinfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

@DataClass
public enum EgaisOperationName {
    CONFIRM("Confirm"),
    UNCONFIRM("UnConfirm"),
    ;

    @NotNull
    private final String operationName;

    EgaisOperationName(@NotNull String operationName) {
        this.operationName = operationName;
    }

    /**
     * Compares the whole string, so "UnConfirm" never matches CONFIRM; null returns false.
     */
    public boolean matches(@Nullable String ticketOperationName) {
        return operationName.equalsIgnoreCase(ticketOperationName);
    }

    @NotNull
    public String getOperationName() {
        return operationName;
    }
}
