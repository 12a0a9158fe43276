package resto.transfer.settings;

import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.Document;

/**
 * How an imported document of a class finds the document it updates: by its number and the fields
 * of the types (or never, with {@link DocumentResolvingType#CreateNew}). Beans of mapping-config.xml
 * set it for a document class.
 */
public class DocumentResolvingConfig {

    /** By default a document is found by its number, date and supplier. */
    private static final Set<DocumentResolvingType> DEFAULT_TYPES = EnumSet.of(DocumentResolvingType.Date, DocumentResolvingType.Supplier);

    /**
     * Null until set, when the bean is built through the no-argument constructor.
     */
    private Class<? extends Document<?>> documentClass;
    @NotNull
    private Set<DocumentResolvingType> types = Sets.newHashSet();

    public DocumentResolvingConfig() {
    }

    /**
     * The set is held as passed in, not copied.
     */
    public DocumentResolvingConfig(@NotNull Set<DocumentResolvingType> types, Class<? extends Document<?>> documentClass) {
        this.types = types;
        this.documentClass = documentClass;
    }

    /** The configuration of the documents of the class that the configuration file does not name. */
    @NotNull
    public static DocumentResolvingConfig getDefault(Class<? extends Document<?>> documentClass) {
        // Every default configuration gets this same set instance.
        return new DocumentResolvingConfig(DEFAULT_TYPES, documentClass);
    }

    public Class<? extends Document<?>> getDocumentClass() {
        return documentClass;
    }

    public void setDocumentClass(Class<? extends Document<?>> documentClass) {
        this.documentClass = documentClass;
    }

    @NotNull
    public Set<DocumentResolvingType> getTypes() {
        return types;
    }

    /**
     * Held as passed in, like the constructor's set.
     */
    public void setTypes(@NotNull Set<DocumentResolvingType> types) {
        this.types = types;
    }
}
