/*
 * Base for document items; fill does nothing until a subclass overrides it.
 */
package resto.transfer.documents;

import java.util.Properties;

import resto.db.DataClass;

@DataClass
public abstract class ExternalDocumentItem {
    public void fill(Properties fields) {

    }
}
