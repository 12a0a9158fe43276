/*
 * Counterpart of Adapter1 for schema date fields such as document dates: both directions go
 * through the DateUtils date-only routines instead.
 */
package resto.edi.transfer.parser.dto;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import resto.utils.DateUtils;

public class Adapter2 extends XmlAdapter< String, Date>{


    @Override
    public Date unmarshal(final String s) {
       return DateUtils.parseXsDate(s);
    }

    @Override
    public String marshal(final Date date) {
        return DateUtils.printXsDate(date);
    }
}
