/*
 * Turns an element's text into a Boolean using a lenient rule, with FALSE as the default.
 */
package resto.xml;

import org.w3c.dom.Element;

class BooleanTagReader implements TagReader<Boolean> {

    @Override
    public Boolean read(Element elem, Boolean prevVal, EntityResolver entityResolver) {
        String textContent = elem.getTextContent();
        return read(textContent);
    }

    @Override
    public Boolean read(String textContent) {
        return valueOf(textContent);
    }

    @Override
    public Boolean createDefaultValue() {
        return Boolean.FALSE;
    }

    @Override
    public boolean acceptDuplicateTags() {
        return false;
    }

    @Override
    public boolean alwaysInit() {
        return false;
    }

    private boolean valueOf(String txt) {
        // Any non-empty text is true except "false" (in any letter case) and exactly "0". So "no",
        // "yes" and " false" with a leading space all read as true, and null or "" read as false.
        return txt != null && !txt.isEmpty() && !txt.equalsIgnoreCase("false") && !txt.equals("0");
    }

}
