/*
 * Reads a decimal number from an element's text, accepting a comma as the decimal separator and
 * treating null or empty text as zero.
 */
package resto.xml;

import java.math.BigDecimal;

import org.w3c.dom.Element;

import resto.RestoException;
import resto.utils.DecimalUtils;

class BigDecimalTagReader implements TagReader<BigDecimal> {

    public BigDecimal read(Element elem, BigDecimal prevVal, EntityResolver entityResolver) {
        String content = elem.getTextContent();
        try {
            return read(content);
        } catch (NumberFormatException e) {
            // The NumberFormatException is rewrapped with the tag name and the raw text, so the
            // failing field can be found.
            throw RestoException.wrap(e).format("Error parsing big decimal field %s: %s", elem.getNodeName(), content);
        }
    }

    @Override
    public BigDecimal read(String content) {
        if (content == null || content.isEmpty()) {
            return BigDecimal.ZERO;
        }
        // Every comma becomes a dot before parsing, so "12,50" is read as 12.50.
        return DecimalUtils.newBigDecimal(content.replace(',', '.'));
    }

    public BigDecimal createDefaultValue() {
        return BigDecimal.ZERO;
    }

    public boolean acceptDuplicateTags() {
        return false;
    }

    public boolean alwaysInit() {
        return false;
    }

}
