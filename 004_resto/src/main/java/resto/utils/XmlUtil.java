/*
 * Converts between XML text and dom4j documents, edits W3C DOM documents by tag name, and cleans
 * strings of characters that XML 1.0 does not allow. Parsing goes through a filtered StAX reader
 * into dom4j, and serialization writes a dom4j document into an in-memory string. The DOM helpers
 * look up elements by name under the root and create, read, delete or rename them in place. The
 * two string cleaners first call getFirstInvalidCodePointForXml10 and return the input unchanged
 * when it finds nothing, so most calls avoid building a new string.
 */
package resto.utils;

import com.sun.org.apache.xerces.internal.util.XMLChar;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.dom.DOMElement;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.STAXEventReader;
import org.dom4j.io.XMLWriter;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import resto.RestoException;
import resto.utils.reflect.UnsafeStringUtil;
import resto.xml.XmlInputStreamFactory;

public class XmlUtil {
    @NotNull
    public static String asXml(Document document, OutputFormat outputFormat) {
        try {
            StringWriter out = new StringWriter();
            XMLWriter writer = new XMLWriter(out, outputFormat);
            writer.write(document);
            // The writer must be flushed before the buffer is read, or buffered output would be
            // missing from the result.
            writer.flush();
            return out.toString();
        } catch (IOException e) {
            throw new RuntimeException("IOException while generating textual representation: " + e.getMessage(), e);
        }
    }

    @NotNull
    public static String asXmlConverter(Document document, boolean suppressDeclaration) {
        OutputFormat outputFormat = new OutputFormat();
        outputFormat.setSuppressDeclaration(suppressDeclaration);
        // Empty elements are written as an open and close tag pair, such as <a></a>, rather than
        // <a/>.
        outputFormat.setExpandEmptyElements(true);
        return asXml(document, outputFormat);
    }

    public static Document parseXml(String xml) {
        try {
            return new STAXEventReader().readDocument(XmlInputStreamFactory.createFilteredReader(xml));
        }
        catch (XMLStreamException e) {
            // Only the first 300 characters of the input go into the message, ending in an
            // ellipsis when cut.
            throw RestoException.wrap(e).format("Error parsing xml %s", StringUtils.abbreviate(xml, 300));
        }
    }

    public static void setContentForSingletonTag(org.w3c.dom.Document doc, String tagName, String content) {
        Node node;
        // The search covers all descendants of the root in document order but not the root itself,
        // so the first match may be nested at any depth. When there is no match, a new element is
        // added as the root's last child.
        NodeList list = doc.getDocumentElement().getElementsByTagName(tagName);
        if (list == null || list.getLength() == 0) {
            node = doc.createElement(tagName);
            doc.getDocumentElement().appendChild(node);
        } else {
            node = list.item(0);
        }
        // This replaces all existing children of the element with a single text node.
        node.setTextContent(content);
    }

    public static void setAttrForSingletonTag(org.w3c.dom.Document doc, String tagName, String name, String value) {
        Node node;
        NodeList list = doc.getDocumentElement().getElementsByTagName(tagName);
        if (list == null || list.getLength() == 0) {
            node = doc.createElement(tagName);
            doc.getDocumentElement().appendChild(node);
        } else {
            node = list.item(0);
        }
        ((Element)node).setAttribute(name, value);
    }

    public static String getSingletonTagContent(org.w3c.dom.Document doc, String tagName, String defaultContent) {
        NodeList list = doc.getDocumentElement().getElementsByTagName(tagName);
        if (list == null || list.getLength() == 0) {
            // The default is returned only when the tag is absent; a present but empty element
            // gives "".
            return defaultContent;
        } else {
            return list.item(0).getTextContent();
        }
    }
    
    public static List<String> getAllTagsContent(org.w3c.dom.Document doc, String tagName) {
        NodeList list = doc.getDocumentElement().getElementsByTagName(tagName);
        List<String> contents = new ArrayList<String>(list.getLength());
        for (int i = 0; i < list.getLength(); i++) {
            contents.add(list.item(i).getTextContent());
        }
        return contents;
    }

    public static void deleteNodes(org.w3c.dom.Document doc, String tagName) {
        NodeList list = doc.getElementsByTagName(tagName);
        // the list is live, so walk it from the end
        for (int i = list.getLength() - 1; i >= 0; i--) {
            Node node = list.item(i);
            // Walking from the end removes inner matches before the elements that contain them.
            node.getParentNode().removeChild(node);
        }
    }

    public static void renameNodes(org.w3c.dom.Document doc, String oldName, String newName) {
        NodeList list = doc.getElementsByTagName(oldName);
        // the list is live, so walk it from the end
        for (int i = list.getLength() - 1; i >= 0; i--) {
            Node node = list.item(i);
            doc.renameNode(node, null, newName);
        }
    }

    public static Document replaceElementWithList(String xml, String oldName, String newName) {
        Document doc = parseXml(xml);
        // Only the first direct child named oldName under a root element named r is matched; any
        // other document is returned unchanged.
        org.dom4j.Node node = doc.selectSingleNode("/r/" + oldName);
        if (node != null && node instanceof org.dom4j.Element) {
            org.dom4j.Element el = (org.dom4j.Element)node;
            DOMElement newNode = new DOMElement(newName);
            DOMElement itemNode = new DOMElement("i");
            newNode.add(itemNode);
            Attribute cls = el.attribute("cls");
            if (cls != null && cls.getStringValue() != null) {
                itemNode.addAttribute("cls", cls.getStringValue());
            }
            // Only the element's own text and its cls attribute are carried over; other attributes
            // and child elements are dropped. For example <r><x cls="a">t</x></r> with x and y
            // becomes <r><y><i cls="a">t</i></y></r>.
            itemNode.setText(node.getText());
            node.detach();
            // The new element is added as the root's last child, so it may not sit where the old
            // element was.
            doc.getRootElement().add(newNode);
        }
        return doc;
    }

    private static final char UNICODE_REPLACEMENT_CHARACTER = 0xFFFD;

    /**
     * Удаляет все коды, недопустимые в выводе XML 1.0.
     */
    @Contract(value = "null -> null; !null -> !null", pure = true)
    public static @Nullable String cleanNonValidCodePointsForXml10(@Nullable String input) {
        if (input == null) {
            return null;
        }

        if (!getFirstInvalidCodePointForXml10(input).isPresent()) {
            return input;
        }

        int[] codePoints = input.codePoints()
                .filter(XMLChar::isValid)
                .toArray();
        return new String(codePoints, 0, codePoints.length);
    }

    /**
     * Заменяет отдельные символы, недопустимые в выводе XML 1.0,
     * на Unicode Replacement Character - "\uFFFD".
     */
    @Contract(value = "null -> null; !null -> !null", pure = true)
    public static @Nullable String replaceNonValidCodePointsForXml10(@Nullable String input) {
        if (input == null) {
            return null;
        }

        if (!getFirstInvalidCodePointForXml10(input).isPresent()) {
            return input;
        }

        int[] codePoints = input.codePoints()
                .map(c -> XMLChar.isValid(c) ? c : UNICODE_REPLACEMENT_CHARACTER)
                .toArray();
        return new String(codePoints, 0, codePoints.length);
    }

    public static @NotNull OptionalInt getFirstInvalidCodePointForXml10(@Nullable String input) {
        if (input == null) {
            return OptionalInt.empty();
        }

        // This char-by-char pass is only a quick filter. A surrogate half fails the check on its
        // own, so any supplementary character starts the code point pass, which may still find
        // nothing and return empty.
        for (char ch : UnsafeStringUtil.getChars(input)) {
            if (!XMLChar.isValid(ch)) {
                // The result is the invalid code point itself, not its index in the string.
                return input.codePoints()
                        .filter(c -> !XMLChar.isValid(c))
                        .findFirst();
            }
        }
        return OptionalInt.empty();
    }
}
