package resto.xml;

import org.w3c.dom.Element;

/**
 * Reads the value of one variable of an {@link XMLCompound} from a DOM element (or from the text
 * of an attribute).
 */
public interface TagReader<T> {

    /**
     * Reads the value from a tag.
     *
     * @param elem           the tag
     * @param prevVal        the value read so far for the same variable: the value of an earlier
     *                       tag of the same name (see {@link #acceptDuplicateTags()}) or the default
     *                       value (see {@link #alwaysInit()}); null when there is none
     * @param entityResolver resolves the objects the xml refers to by id
     */
    T read(Element elem, T prevVal, EntityResolver entityResolver);

    /**
     * Reads the value from a text, for example the value of an attribute.
     */
    T read(String textContent);

    /**
     * The value of a variable that has no tag.
     */
    T createDefaultValue();

    /**
     * Whether the variable may come in several tags of the same name, each adding to the value
     * (collections and maps).
     */
    boolean acceptDuplicateTags();

    /**
     * Whether the variable starts from {@link #createDefaultValue()} even when it has no tag, and
     * so needs no tag even when required.
     */
    boolean alwaysInit();
}
