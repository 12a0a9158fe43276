package resto.db;

import java.util.List;

/**
 * @param <T> sequence entity
 */
public interface ObjectAssembler<T> {
    /** will not be persisted to db */
    Object EMPTY_VALUE = new Object();

    /**
     * Initializes entity with XmlCompoundHelper.
     * Must be called before any calls to assemble or disassemble are made!
     * @param xmlCompoundHelper A helper object used to facilitate with assembly
     *                          and dis-assembly operations. To be used to assemble
     *                          child collections for example.
     */
    void setupXmlCompoundHelper(final XmlCompoundHelper xmlCompoundHelper);

    /**
     * Names of the element parts, kept in step with getElementsCount and the lists passed to
     * assemble and disassemble.
     */
    List<String> getElementNames();
    int getElementsCount();

    void assemble(T value, List<Object> elements);
    void disassemble(T value, List<Object> elements);
    /**
     * Returns a list sized for disassemble to fill.
     */
    List<Object> newEmptyElementsList();
}
