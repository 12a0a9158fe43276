package resto.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import resto.RestoException;

/**
 * Creates StAX writers for the XML the server writes. The writers are
 * {@link XMLStreamWriterWrapper}s, so ready-made xml can be written into them as is.
 * <p>
 * An {@link XMLOutputFactory} is not safe for concurrent use, so each thread has its own.
 */
public final class XmlOutputStreamFactory {

    /**
     * Each thread gets its own factory, built with the default settings.
     */
    private static final ThreadLocal<XMLOutputFactory> FACTORY = ThreadLocal.withInitial(XMLOutputFactory::newInstance);

    private XmlOutputStreamFactory() {
    }

    public static XMLStreamWriter createWriter(Writer writer) {
        try {
            // The same writer goes to both, so raw text and StAX output share one stream in order.
            return new XMLStreamWriterWrapper(FACTORY.get().createXMLStreamWriter(writer), writer);
        } catch (XMLStreamException e) {
            throw RestoException.wrap(e).format("Cannot create xml writer");
        }
    }

    /**
     * The xml is written to the stream in UTF-8. Closing the returned writer does not close the
     * stream.
     */
    public static XMLStreamWriter createWriter(OutputStream stream) {
        // The OutputStreamWriter holds encoded bytes until it is flushed. close on the returned
        // writer flushes it, and flush alone on the returned writer does not.
        return createWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
    }
}
