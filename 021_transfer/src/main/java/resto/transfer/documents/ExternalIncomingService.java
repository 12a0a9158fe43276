package resto.transfer.documents;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentType;
import resto.back.store.services.BaseService;
import resto.back.store.services.ServiceItem;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Export form of an act of incoming services: a row for each service of the act.
 */
@DataClass
public class ExternalIncomingService extends ExternalDocument {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalIncomingService() {
    }

    public ExternalIncomingService(@NotNull Header header) {
        super(ExternalDocumentType.INCOMING_SERVICE, header);
    }

    private void initializeBy(@NotNull BaseService<?> document) {
        // Items of other classes are skipped; each service item becomes one row.
        for (Object item : document.getItems()) {
            if (item instanceof ServiceItem) {
                items.add(ExternalServiceItem.toExternal(document, (ServiceItem) item));
            }
        }
    }

    /** Null for any document that is not an act of incoming services. */
    @Nullable
    public static ExternalIncomingService tryCreateDocument(@NotNull Header header, AbstractDocument<?> doc) {
        // Both class and type must match, as acts of outgoing services are BaseService too; a null
        // document gives null.
        if (doc instanceof BaseService && doc.getType() == DocumentType.INCOMING_SERVICE) {
            ExternalIncomingService result = new ExternalIncomingService(header);
            result.initializeBy((BaseService<?>) doc);
            return result;
        }
        return null;
    }
}
