/*
 * Parses an element's text as a Long, giving 0 for null or empty text and rethrowing parse
 * failures with the tag name and raw text.
 */
package resto.xml;

import org.w3c.dom.Element;

import resto.RestoException;

class LongTagReader implements TagReader<Long> {

    public Long read(Element elem, Long prevVal, EntityResolver entityResolver) {
        String content = elem.getTextContent();
        try {
            return read(content);
        } catch (NumberFormatException e) {
            throw RestoException.wrap(e).format("Error parsing long field %s: %s", elem.getNodeName(), content);
        }
    }

    @Override
    public Long read(String content) {
        if ( content == null || content.isEmpty()) {
            return 0L;
        }
        // Long.valueOf rejects spaces, decimals and values past the long range, such as
        // "9223372036854775808"; each throws NumberFormatException.
        return Long.valueOf(content);
    }

    public Long createDefaultValue() {
        return 0L;
    }

    public boolean acceptDuplicateTags() {
        return false;
    }

    public boolean alwaysInit() {
        return false;
    }

}
