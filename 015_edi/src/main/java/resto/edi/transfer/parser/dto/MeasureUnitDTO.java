/*
 * Lists the allowed unit codes; fromValue throws IllegalArgumentException for any other string.
 */
package resto.edi.transfer.parser.dto;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MeasureUnitDTO")
@XmlEnum
public enum MeasureUnitDTO {

    KGM,
    PCE,
    LTR;

    public String value() {
        return name();
    }

    public static MeasureUnitDTO fromValue(String v) {
        return valueOf(v);
    }
}
