/*
 * Names the EGAIS document types by the exact strings they carry and matches incoming names
 * against them.
 */
package resto.external.egais.model.ticketinfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

@DataClass
public enum EgaisDocType {
    WAYBILL("WAYBILL"),
    WAYBILLTICKET("WayBillTicket"),
    ;

    @NotNull
    private final String docType;

    EgaisDocType(@NotNull String docType) {
        this.docType = docType;
    }

    /**
     * Whole-string match that ignores case: "waybill" matches WAYBILL, and null always returns
     * false.
     */
    public boolean matches(@Nullable String ticketOperationName) {
        return docType.equalsIgnoreCase(ticketOperationName);
    }

    @NotNull
    public String getDocType() {
        return docType;
    }
}
