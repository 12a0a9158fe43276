/*
 * Adapts the XMLStreamWriter interface so that serialization code written for streaming can build
 * a dom4j Document in memory instead. Only calls without namespaces are supported: start element
 * by local name, the two-argument attribute, String characters and end element. Every other
 * writing or namespace method throws. One field tracks the open element, moving down on each start
 * and back to the parent on each end, and getDocument returns the tree built so far. Document
 * start and end, flush and close do nothing.
 */
package resto.db;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamWriter;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Класс используется для построения DOM-дерева при помощи кода для XMLStreamWriter
 */
class DomBuilder implements XMLStreamWriter {

    /**
     * The empty document is created once per builder, so one instance builds one tree.
     */
    private Document document = DocumentFactory.getInstance().createDocument();
    /**
     * This element receives attributes, text and children. It is null before the first start
     * element and again after the root is closed.
     */
    private Element current;

    public Document getDocument() {
        return document;
    }

    @Override
    public void writeStartDocument() {
    }

    @Override
    public void writeStartDocument(String version) {
    }

    @Override
    public void writeStartDocument(String encoding, String version) {
    }

    @Override
    public void writeStartElement(String localName) {
        // The first start element becomes the document root, and later ones nest under the open
        // element.
        current = current == null ? document.addElement(localName) : current.addElement(localName);
    }

    @Override
    public void writeAttribute(String localName, String value) {
        // Requires an open element: calling this before any start element throws a
        // NullPointerException.
        current.addAttribute(localName, value);
    }

    @Override
    public void writeCharacters(String text) {
        // The comparison is by reference, so only the XMLConverter.EOL instance itself is dropped.
        // An equal string coming from elsewhere is still added as text.
        if (text != XMLConverter.EOL) {
            current.addText(text);
        }
    }

    @Override
    public void writeEndElement() {
        // Closing the root gives its parent, which dom4j reports as null, so current is left null.
        current = current.getParent();
    }

    @Override
    public void writeEndDocument() {
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void writeStartElement(String namespaceURI, String localName) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeEmptyElement(String namespaceURI, String localName) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeEmptyElement(String prefix, String localName, String namespaceURI) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeEmptyElement(String localName) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeAttribute(String prefix, String namespaceURI, String localName, String value) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeAttribute(String namespaceURI, String localName, String value) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeNamespace(String prefix, String namespaceURI) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeDefaultNamespace(String namespaceURI) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeComment(String data) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeProcessingInstruction(String target) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeProcessingInstruction(String target, String data) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeCData(String data) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeDTD(String dtd) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeEntityRef(String name) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void writeCharacters(char[] text, int start, int len) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public String getPrefix(String uri) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void setPrefix(String prefix, String uri) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void setDefaultNamespace(String uri) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void setNamespaceContext(NamespaceContext context) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public NamespaceContext getNamespaceContext() {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public Object getProperty(String name) {
        throw new RuntimeException("Not implemented.");
    }
}
