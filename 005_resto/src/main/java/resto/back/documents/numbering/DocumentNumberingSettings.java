/*
 * Holds one persisted, root-cached entity: the number template for one document type within one
 * corporated entity. The public constructor gives it a fresh Guid and saves it at once, so callers
 * receive an already stored record. Only the template is marked updatable, while the owner and the
 * document type stay as they were created.
 */
package resto.back.documents.numbering;

import org.hibernate.validator.NotNull;

import resto.back.documents.DocumentType;
import resto.chain.corporation.CorporatedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * The template of the numbers of the documents of a type in a part of the corporation (its
 * elements: {@link DocumentNumberTemplateElement}).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DocumentNumberingSettings extends PersistedEntity {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private CorporatedEntity corporatedEntity;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private DocumentType documentType;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String template;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DocumentNumberingSettings() {
        // All three fields start null here despite their not-null annotations, so the getters
        // return null until loading fills them.
        corporatedEntity = null;
        documentType = null;
        template = null;
    }

    /**
     * Makes the settings and saves them.
     */
    public DocumentNumberingSettings(@org.jetbrains.annotations.NotNull CorporatedEntity corporatedEntity,
                                     @org.jetbrains.annotations.NotNull DocumentType documentType,
                                     @org.jetbrains.annotations.NotNull String template) {
        super(Guid.next());
        this.corporatedEntity = corporatedEntity;
        this.documentType = documentType;
        this.template = template;
        // Saving runs only after all three fields are assigned, so the record is complete when it
        // is stored.
        save();
    }

    @org.jetbrains.annotations.NotNull
    public CorporatedEntity getCorporatedEntity() {
        return corporatedEntity;
    }

    @org.jetbrains.annotations.NotNull
    public DocumentType getDocumentType() {
        return documentType;
    }

    @org.jetbrains.annotations.NotNull
    public String getTemplate() {
        return template;
    }
}
