package resto.xml;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Navigation over the child elements of an element of a StAX stream.
 * <p>
 * Children are walked like this:
 * <pre>
 * if (XMLStreamUtils.findFirstChild(reader)) {
 *     do {
 *         XMLStreamUtils.startElementProcessing(reader);
 *         // read the child, or leave it untouched
 *     } while (XMLStreamUtils.endElementProcessing(reader));
 * }
 * </pre>
 * A child handler may leave the reader either on the start tag of the child (nothing consumed:
 * an unknown, obsolete or null element) or on its end tag (the child was read, for example with
 * {@link XMLStreamReader#getElementText()}). After the loop the reader stands on the end tag of
 * the parent element.
 */
public final class XMLStreamUtils {

    private XMLStreamUtils() {
    }

    /**
     * Moves the reader to the nearest start tag, unless it already stands on one. Only the
     * document start, text, comments, processing instructions and the DTD are skipped; an end tag
     * or the end of the document means there is no element to read.
     */
    public static void findElement(XMLStreamReader reader) throws XMLStreamException {
        // When the reader already stands on a start tag, the loop does not run.
        while (!reader.isStartElement()) {
            final int event = reader.getEventType();
            // The loop stops before next() would run past the end of the stream, and reports the
            // location.
            if (event == XMLStreamConstants.END_ELEMENT || event == XMLStreamConstants.END_DOCUMENT || !reader.hasNext()) {
                throw new XMLStreamException("Start of an element expected", reader.getLocation());
            }
            reader.next();
        }
    }

    /**
     * Moves the reader from the start tag of an element to the start tag of its first child.
     *
     * @return true if a child element was found; false if the element has no child elements, then
     *         the reader stands on the end tag of the element
     */
    public static boolean findFirstChild(XMLStreamReader reader) throws XMLStreamException {
        findElement(reader);
        // From the parent's start tag, the next tag is either the first child's start tag or the
        // parent's own end tag. For example, <a/> gives false with the reader on its end tag.
        return nextSiblingOrParentEnd(reader);
    }

    /**
     * Checks that the reader stands on the start tag of the child element to be processed.
     */
    public static void startElementProcessing(XMLStreamReader reader) throws XMLStreamException {
        if (!reader.isStartElement()) {
            throw new XMLStreamException("Start of a child element expected", reader.getLocation());
        }
    }

    /**
     * Finishes the child element being processed (skipping whatever of it was not read) and moves
     * to the start tag of the next child.
     *
     * @return true if there is a next child element; false if the parent element ends, then the
     *         reader stands on the end tag of the parent
     */
    public static boolean endElementProcessing(XMLStreamReader reader) throws XMLStreamException {
        // When the reader is still on the start tag, the handler read nothing, so the whole child
        // is skipped together with its descendants.
        if (reader.isStartElement()) {
            skipElement(reader);
        } else if (!reader.isEndElement()) {
            throw new XMLStreamException("End of a child element expected", reader.getLocation());
        }
        return nextSiblingOrParentEnd(reader);
    }

    /**
     * From the start tag of an element moves to its own end tag.
     */
    private static void skipElement(XMLStreamReader reader) throws XMLStreamException {
        // depth counts open tags, starting at 1 for the current one. For <c><d/></c> it goes 1, 2,
        // 1, 0 and stops on the end tag of c.
        int depth = 1;
        while (depth > 0) {
            // Text, comments and other events leave depth unchanged.
            final int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                depth++;
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                depth--;
            }
        }
    }

    /**
     * Moves forward to the next start tag or end tag, skipping text, comments and processing
     * instructions in between.
     *
     * @return true for a start tag, false for an end tag
     */
    private static boolean nextSiblingOrParentEnd(XMLStreamReader reader) throws XMLStreamException {
        while (true) {
            final int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                return true;
            }
            if (event == XMLStreamConstants.END_ELEMENT) {
                return false;
            }
            // A stream that ends before the parent's end tag fails here with its location, instead
            // of looping on the ended stream.
            if (event == XMLStreamConstants.END_DOCUMENT) {
                throw new XMLStreamException("Unexpected end of document", reader.getLocation());
            }
        }
    }
}
