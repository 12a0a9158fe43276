package resto.db;

import org.jetbrains.annotations.NotNull;

/**
 * Готовый XML-элемент, хранимый строкой. При записи в XML содержимое элемента (без его
 * собственного тега) выводится как есть внутри тега поля.
 */
public class XmlAsValue extends BaseByValue<String> {

    private final int innerStartIndex;
    private final int innerLength;

    /**
     * @param xml one element, for example {@code <r a="1"><i/></r>}, optionally after an XML
     *            declaration; its content here is {@code <i/>}
     */
    public XmlAsValue(@NotNull String xml) {
        super(xml);
        // For <?xml version="1.0"?><r/>, the loop skips "<?xml" and stops at "<r".
        int start = xml.indexOf('<');
        // skips the declaration, processing instructions and comments before the element
        while (start >= 0 && start + 1 < xml.length() && (xml.charAt(start + 1) == '?' || xml.charAt(start + 1) == '!')) {
            start = xml.indexOf('<', start + 1);
        }
        int startTagEnd = start < 0 ? -1 : xml.indexOf('>', start);
        if (startTagEnd < 0) {
            throw new IllegalArgumentException("Not an XML element: " + xml);
        }
        // startTagEnd > start, so startTagEnd - 1 is always a valid index.
        if (xml.charAt(startTagEnd - 1) == '/') {
            // an empty element "<r/>" has no content
            innerStartIndex = startTagEnd + 1;
            innerLength = 0;
        } else {
            // The last "</" closes the root. For <r a="1"><i/></r>: startTagEnd 8, endTagStart 13,
            // content from 9 with length 4, that is "<i/>".
            int endTagStart = xml.lastIndexOf("</");
            // This also rejects a start tag that has no closing tag after it. "<r></r>" gives
            // content of length 0.
            if (endTagStart <= startTagEnd) {
                throw new IllegalArgumentException("XML element is not closed: " + xml);
            }
            innerStartIndex = startTagEnd + 1;
            innerLength = endTagStart - innerStartIndex;
        }
    }

    @NotNull
    @Override
    public String value() {
        //noinspection ConstantConditions
        return super.value();
    }

    /**
     * Index in {@link #value()} where the element's content starts.
     */
    public int getInnerStartIndex() {
        return innerStartIndex;
    }

    /**
     * Length of the element's content in {@link #value()}.
     */
    public int getInnerLength() {
        return innerLength;
    }
}
