/*
 * Lists the accepted documentType codes; value() returns the constant name and fromValue uses
 * valueOf, so unknown text throws IllegalArgumentException and null throws NullPointerException.
 */
package resto.edi.transfer.parser.dto;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DocumentTypeDTO")
@XmlEnum
public enum DocumentTypeDTO {

    COACSU,
    COMDIS,
    INVRPT,
    PARTIN,
    PRICAT,
    RETANN,
    SLSRPT,
    ORDERS,
    ORDRSP,
    DESADV,
    RECADV,
    INVOIC;

    public String value() {
        return name();
    }

    public static  DocumentTypeDTO fromValue(final String v) {
        return valueOf(v);
    }

}
