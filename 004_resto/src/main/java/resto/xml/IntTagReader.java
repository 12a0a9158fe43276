/*
 * Parses an element's text as an Integer, treating null or empty text as 0 and reporting bad
 * numbers with the tag name.
 */
package resto.xml;

import org.w3c.dom.Element;

import resto.RestoException;

class IntTagReader implements TagReader<Integer> {

    public Integer read(Element elem, Integer prevVal, EntityResolver entityResolver) {
        String content = elem.getTextContent();
        try {
            return read(content);
        } catch (NumberFormatException e) {
            throw RestoException.wrap(e).format("Error parsing integer field %s: %s", elem.getNodeName(), content);
        }
    }

    @Override
    public Integer read(String content) {
        if ( content == null || content.isEmpty()) {
            return 0;
        }
        // Integer.valueOf accepts an optional sign but no spaces or decimals. So " 5", "5.0" and
        // out-of-range values such as "2147483648" all throw NumberFormatException.
        return Integer.valueOf(content);
    }

    public Integer createDefaultValue() {
        return 0;
    }

    public boolean acceptDuplicateTags() {
        return false;
    }

    public boolean alwaysInit() {
        return false;
    }

}
