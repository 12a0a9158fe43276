/*
 * Lets JavaBeans-style text binding produce a Guid by parsing the text with Guid.parseUUID.
 */
package resto.core;

import java.beans.PropertyEditorSupport;

import resto.db.Guid;

public class GuidPropertyEditor extends PropertyEditorSupport {
    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        setValue(Guid.parseUUID(text));
    }
}
