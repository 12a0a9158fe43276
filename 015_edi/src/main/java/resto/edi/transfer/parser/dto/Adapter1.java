/*
 * Bridges JAXB text and java.util.Date for fields marked as schema dateTime, sending both
 * unmarshal and marshal through the DateUtils date-time routines.
 */
package resto.edi.transfer.parser.dto;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import resto.utils.DateUtils;

public class Adapter1 extends XmlAdapter< String, Date>{


    @Override
    public Date unmarshal(final String s) {
       return DateUtils.parseXsDateTime(s);
    }

    @Override
    public String marshal(final Date date) {
        return DateUtils.printXsDateTime(date);
    }
}
