/*
 * Reads a Date from element text written either as epoch milliseconds or in
 * DateUtils.TIMESTAMP_FORMAT. Null or empty text gives null.
 */
package resto.xml;

import java.text.ParsePosition;
import java.util.Date;

import org.w3c.dom.Element;

import resto.RestoException;
import resto.utils.DateUtils;

class DateTagReader implements TagReader<Date> {

    @Override
    public Date read(Element elem, Date prevVal, EntityResolver entityResolver) {
        String content = elem.getTextContent();
        try {
            return read(content);
        } catch (NumberFormatException e) {
            throw RestoException.wrap(e).format("Error parsing big decimal field %s: %s", elem.getNodeName(), content);
        }
    }

    @Override
    public Date read(String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {
            // Milliseconds are tried first, so any text that fits in a long, such as "0", is read
            // as a millisecond count and never as a formatted date.
            return new Date(Long.parseLong(content));
        } catch (NumberFormatException ignored) {
            // не число миллисекунд — разбираем как форматированную дату
            Date date = DateUtils.TIMESTAMP_FORMAT.parse(content, new ParsePosition(0));
            // With a ParsePosition the parse reports failure by returning null instead of
            // throwing. This line turns that into a NumberFormatException, which the element-level
            // read catches and rethrows with the tag name.
            if (date == null) {
                throw new NumberFormatException("Unparseable date: " + content);
            }
            return date;
        }
    }

    public Date createDefaultValue() {
        return null;
    }

    public boolean acceptDuplicateTags() {
        return false;
    }

    public boolean alwaysInit() {
        return false;
    }

}
