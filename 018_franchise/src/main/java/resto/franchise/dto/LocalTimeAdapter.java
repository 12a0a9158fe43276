package resto.franchise.dto;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.joda.time.LocalTime;

/**
 * Writes a time of day as ISO text, for example 09:30:00.000.
 */
public class LocalTimeAdapter extends XmlAdapter<String, LocalTime> {

    @Override
    public LocalTime unmarshal(String value) {
        // Null passes through both ways. The text that toString writes, with milliseconds, is what
        // parse reads back.
        return value == null ? null : LocalTime.parse(value);
    }

    @Override
    public String marshal(LocalTime value) {
        return value == null ? null : value.toString();
    }
}
