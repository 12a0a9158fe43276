/*
 * Wraps a string in an r element, so "a" becomes "<r>a</r>". A null input passes through as null.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

/**
 * Оборачивает строку в корневой элемент: <r>%s</r>.
 */
public class XmlRootWrapFunction implements Function<String, String> {

    @Override
    public String apply(String input) {
        return input == null ? null : String.format("<r>%s</r>", input);
    }

}
