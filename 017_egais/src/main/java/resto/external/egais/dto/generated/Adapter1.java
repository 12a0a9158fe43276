/*
 * JAXB adapter that turns XML text into a Date and back through DateParser's date-and-time
 * routines.
 */
package resto.external.egais.dto.generated;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import resto.external.egais.dto.DateParser;

public class Adapter1 extends XmlAdapter<String, Date> {
    /**
     * Called by JAXB on reading; the accepted text format is whatever DateParser.parseDateTime
     * takes.
     */
    public Date unmarshal(String value) {
        return DateParser.parseDateTime(value);
    }

    public String marshal(Date value) {
        return DateParser.printDateTime(value);
    }
}
