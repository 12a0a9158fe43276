/*
 * JAXB adapter for date-only values, used on the write-off headers' act date, mapping text through
 * DateParser's date routines rather than date-time ones.
 */
package resto.external.egais.dto.generated;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import resto.external.egais.dto.DateParser;

public class Adapter2 extends XmlAdapter<String, Date> {
    public Date unmarshal(String value) {
        return DateParser.parseDate(value);
    }

    public String marshal(Date value) {
        return DateParser.printDate(value);
    }
}
