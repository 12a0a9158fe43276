/*
 * Converts LocalDate to and from ISO_LOCAL_DATE text for JAXB fields that use this adapter. A null
 * value passes through as null in both directions.
 */
package resto.franchise.dto;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a date as ISO text, for example 2024-01-31.
 */
public class LocalDateAdapter extends XmlAdapter<String, LocalDate> {

    @Override
    public LocalDate unmarshal(String value) {
        // Text that is not in yyyy-MM-dd form makes parse throw a DateTimeParseException.
        return value == null ? null : LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE);
    }

    @Override
    public String marshal(LocalDate value) {
        return value == null ? null : value.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }
}
