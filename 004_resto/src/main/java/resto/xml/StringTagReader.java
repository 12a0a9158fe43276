/*
 * Takes an element's text as it is, with no trimming, and uses the empty string both for null text
 * and as the default.
 */
package resto.xml;

import org.w3c.dom.Element;

class StringTagReader implements TagReader<String> {

    @Override
    public String read(Element elem, String prevVal, EntityResolver entityResolver) {
        String content = elem.getTextContent();
        return read(content);
    }

    @Override
    public String read(String content) {
        return content != null ? content : "";
    }

    @Override
    public String createDefaultValue() {
        return "";
    }

    @Override
    public boolean acceptDuplicateTags() {
        return false;
    }

    @Override
    public boolean alwaysInit() {
        return false;
    }

}
