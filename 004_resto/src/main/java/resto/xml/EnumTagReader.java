/*
 * Maps element text to the constant of the given enum class that has exactly that name.
 */
package resto.xml;

import org.w3c.dom.Element;

class EnumTagReader<T extends Enum<T>> implements TagReader<T> {

    private Class<T> cls;

    public EnumTagReader(Class<T> cls) {
        this.cls = cls;
    }

    @Override
    public T read(Element elem, T prevVal, EntityResolver entityResolver) {
        String content = elem.getTextContent();
        return read(content);
    }

    @Override
    public T read(String content) {
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException for any unknown name,
        // including empty text or text with spaces. Only null text gives null.
        return content != null ? Enum.valueOf(cls, content) : null;
    }

    @Override
    public T createDefaultValue() {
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
