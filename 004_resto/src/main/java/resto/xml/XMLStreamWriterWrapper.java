/*
 * Wraps an XMLStreamWriter together with the Writer it writes to, so ready-made xml text can be
 * placed in the output at the current position. Each interface method simply forwards to the
 * wrapped writer. Only write and close also touch the Writer directly: write first flushes the
 * wrapped writer so its pending output lands before the raw text. The wrapper works only when the
 * wrapped writer really writes into that same Writer.
 */
package resto.xml;

import java.io.IOException;
import java.io.Writer;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * StAX writer that can also put ready-made xml text into the output as it is (for example an
 * entity xml kept in a cache), which {@link XMLStreamWriter} itself cannot do. All the other
 * calls go to the wrapped writer.
 */
public class XMLStreamWriterWrapper implements XMLStreamWriter {

    /**
     * Every StAX call goes here, and it must write into writer; otherwise the raw text from write
     * would end up in a different stream from the rest of the output.
     */
    private final XMLStreamWriter delegate;

    /** The writer under {@link #delegate}, for the raw text. */
    private final Writer writer;

    /**
     * Nothing checks that delegate writes into writer; the caller has to build them as a matched
     * pair.
     */
    public XMLStreamWriterWrapper(XMLStreamWriter delegate, Writer writer) {
        this.delegate = delegate;
        this.writer = writer;
    }

    /**
     * Writes the text as is, without escaping.
     */
    public void write(String xml) throws XMLStreamException {
        // Passes the whole string as offset 0 and its full length; for example, "<a/>" writes 4
        // characters.
        write(xml, 0, xml.length());
    }

    /**
     * Writes {@code len} characters of the text starting at {@code off} as they are, without
     * escaping.
     */
    public void write(String xml, int off, int len) throws XMLStreamException {
        // Empty characters close a start tag that still waits for attributes, and flush pushes
        // everything written so far to the writer, so the raw text lands at the right place.
        delegate.writeCharacters("");
        delegate.flush();
        try {
            // Writes the characters from off to off+len-1; for example, write("<x/><y/>", 4, 4)
            // puts "<y/>" into the output. The delegate never sees this text, so its record of
            // open elements stays as it was.
            writer.write(xml, off, len);
        } catch (IOException e) {
            // The IOException is wrapped so callers deal with the single exception type that the
            // StAX interface declares.
            throw new XMLStreamException(e);
        }
    }

    /**
     * The wrapper keeps no state of its own, so element nesting and namespace bindings are
     * entirely those of the delegate.
     */
    @Override
    public void writeStartElement(String localName) throws XMLStreamException {
        delegate.writeStartElement(localName);
    }

    @Override
    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
        delegate.writeStartElement(namespaceURI, localName);
    }

    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        delegate.writeStartElement(prefix, localName, namespaceURI);
    }

    @Override
    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
        delegate.writeEmptyElement(namespaceURI, localName);
    }

    @Override
    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        delegate.writeEmptyElement(prefix, localName, namespaceURI);
    }

    @Override
    public void writeEmptyElement(String localName) throws XMLStreamException {
        delegate.writeEmptyElement(localName);
    }

    @Override
    public void writeEndElement() throws XMLStreamException {
        delegate.writeEndElement();
    }

    @Override
    public void writeEndDocument() throws XMLStreamException {
        delegate.writeEndDocument();
    }

    @Override
    public void close() throws XMLStreamException {
        // The delegate is closed first so that whatever it still buffers reaches writer before
        // writer is flushed.
        delegate.close();
        // Like the wrapped writer, the underlying writer is left open, but nothing stays in its
        // buffer.
        try {
            writer.flush();
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
    }

    @Override
    public void flush() throws XMLStreamException {
        // Only the delegate is flushed here; writer itself is flushed directly only in close.
        delegate.flush();
    }

    @Override
    public void writeAttribute(String localName, String value) throws XMLStreamException {
        delegate.writeAttribute(localName, value);
    }

    @Override
    public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
        delegate.writeAttribute(prefix, namespaceURI, localName, value);
    }

    @Override
    public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
        delegate.writeAttribute(namespaceURI, localName, value);
    }

    @Override
    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
        delegate.writeNamespace(prefix, namespaceURI);
    }

    @Override
    public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
        delegate.writeDefaultNamespace(namespaceURI);
    }

    @Override
    public void writeComment(String data) throws XMLStreamException {
        delegate.writeComment(data);
    }

    @Override
    public void writeProcessingInstruction(String target) throws XMLStreamException {
        delegate.writeProcessingInstruction(target);
    }

    @Override
    public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
        delegate.writeProcessingInstruction(target, data);
    }

    @Override
    public void writeCData(String data) throws XMLStreamException {
        // Unlike write, this wraps the text in a CDATA section instead of inserting it as markup.
        delegate.writeCData(data);
    }

    @Override
    public void writeDTD(String dtd) throws XMLStreamException {
        delegate.writeDTD(dtd);
    }

    @Override
    public void writeEntityRef(String name) throws XMLStreamException {
        delegate.writeEntityRef(name);
    }

    @Override
    public void writeStartDocument() throws XMLStreamException {
        delegate.writeStartDocument();
    }

    @Override
    public void writeStartDocument(String version) throws XMLStreamException {
        delegate.writeStartDocument(version);
    }

    @Override
    public void writeStartDocument(String encoding, String version) throws XMLStreamException {
        delegate.writeStartDocument(encoding, version);
    }

    @Override
    public void writeCharacters(String text) throws XMLStreamException {
        // The delegate escapes this text, while write inserts text without escaping.
        delegate.writeCharacters(text);
    }

    @Override
    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
        delegate.writeCharacters(text, start, len);
    }

    @Override
    public String getPrefix(String uri) throws XMLStreamException {
        return delegate.getPrefix(uri);
    }

    @Override
    public void setPrefix(String prefix, String uri) throws XMLStreamException {
        delegate.setPrefix(prefix, uri);
    }

    @Override
    public void setDefaultNamespace(String uri) throws XMLStreamException {
        delegate.setDefaultNamespace(uri);
    }

    @Override
    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
        delegate.setNamespaceContext(context);
    }

    @Override
    public NamespaceContext getNamespaceContext() {
        // Reflects the delegate's namespace state, which includes any setPrefix or
        // setDefaultNamespace calls forwarded earlier.
        return delegate.getNamespaceContext();
    }

    @Override
    public Object getProperty(String name) throws IllegalArgumentException {
        // Any IllegalArgumentException for an unsupported property name comes from the delegate.
        return delegate.getProperty(name);
    }
}
