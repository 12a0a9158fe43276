/*
 * Lists the kinds of outgoing waybill, stored by name as strings. Each constant's constructor
 * checks its name against MAX_LENGTH, so a name over 20 characters makes the enum fail to
 * initialize.
 */
package resto.external.egais.model.outgoing;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;

/**
 * Тип исходящей накладной ТТН.
 */
@DataClassEntityField
public enum EgaisOutgoingInvoiceType implements EnumeratedAsString {
    WB_INVOICE_FROM_ME,
    WB_RETURN_TO_ME,
    WB_INVOICE_TO_ME,
    WB_RETURN_FROM_ME,
    WB_INTERNAL;

    public static final int MAX_LENGTH = 20;

    EgaisOutgoingInvoiceType() {
        if (name().length() > MAX_LENGTH) {
            throw RestoException.format("Enum name too long: %s.%s",
                    this.getClass().getSimpleName(),
                    name());
        }
    }
}
