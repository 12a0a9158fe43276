/*
 * Returns the DOM element itself, unchanged. There is no text form, so read(String) throws.
 */
package resto.xml;

import org.w3c.dom.Element;

class ElementTagReader implements TagReader<Element> {

    @Override
    public Element read(Element elem, Element prevVal, EntityResolver entityResolver) {
        return elem;
    }

    @Override
    public Element read(String textContent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Element createDefaultValue() {
        return null;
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
