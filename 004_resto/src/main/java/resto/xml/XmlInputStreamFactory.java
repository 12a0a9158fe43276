package resto.xml;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

import resto.RestoException;

/**
 * Creates StAX readers for the XML the server reads (entity XML, unsaved data, messages).
 * <p>
 * An {@link XMLInputFactory} is not safe for concurrent use, so each thread has its own.
 */
public final class XmlInputStreamFactory {

    /**
     * Each thread builds its factory on first use and keeps it for as long as the thread lives.
     */
    private static final ThreadLocal<XMLInputFactory> FACTORY = ThreadLocal.withInitial(XmlInputStreamFactory::newFactory);

    private static XMLInputFactory newFactory() {
        final XMLInputFactory factory = XMLInputFactory.newInstance();
        // With DTD support off, a DOCTYPE in the input declares no entities and pulls in no
        // external subset.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        // External entities are not resolved, so reading never opens a file or URL named in the
        // document.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory;
    }

    private XmlInputStreamFactory() {
    }

    public static XMLStreamReader createReader(String xml) {
        return createReader(new StringReader(xml));
    }

    public static XMLStreamReader createReader(Reader reader) {
        try {
            return FACTORY.get().createXMLStreamReader(reader);
        } catch (XMLStreamException e) {
            // The checked XMLStreamException becomes an unchecked RestoException for callers.
            throw RestoException.wrap(e).format("Cannot create xml reader");
        }
    }

    public static XMLStreamReader createReader(InputStream stream) {
        try {
            // The encoding is taken from the xml declaration (UTF-8 without one).
            return FACTORY.get().createXMLStreamReader(stream);
        } catch (XMLStreamException e) {
            throw RestoException.wrap(e).format("Cannot create xml reader");
        }
    }

    public static XMLStreamReader createReader(InputSource source) {
        try {
            final XMLInputFactory factory = FACTORY.get();
            // A character stream takes precedence over a byte stream, and a byte stream over the
            // system id.
            if (source.getCharacterStream() != null) {
                return factory.createXMLStreamReader(source.getCharacterStream());
            }
            if (source.getByteStream() != null) {
                // An encoding set on the source overrides the one in the xml declaration.
                return source.getEncoding() != null
                        ? factory.createXMLStreamReader(source.getByteStream(), source.getEncoding())
                        : factory.createXMLStreamReader(source.getByteStream());
            }
            // With neither stream set, the reader opens the system id itself.
            return factory.createXMLStreamReader(new StreamSource(source.getSystemId()));
        } catch (XMLStreamException e) {
            throw RestoException.wrap(e).format("Cannot create xml reader");
        }
    }

    /**
     * Event reader over the xml text that passes on only the document content: comments,
     * processing instructions and the DTD are left out.
     */
    public static XMLEventReader createFilteredReader(String xml) throws XMLStreamException {
        final XMLInputFactory factory = FACTORY.get();
        final XMLEventReader reader = factory.createXMLEventReader(new StringReader(xml));
        // Events rejected here never reach the caller, so nextEvent and peek skip them as well.
        return factory.createFilteredReader(reader, event -> {
            final int type = event.getEventType();
            return type != XMLStreamConstants.COMMENT
                    && type != XMLStreamConstants.PROCESSING_INSTRUCTION
                    && type != XMLStreamConstants.DTD;
        });
    }
}
