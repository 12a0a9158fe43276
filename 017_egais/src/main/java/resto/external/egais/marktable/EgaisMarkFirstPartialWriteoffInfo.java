/*
 * Links a composite mark key (source receipt number, bReg number and mark) to one document,
 * recorded as a document type, a document id and a document item id. All four values are final and
 * are set only by the full constructor, and no setter exists, so a stored record is never changed
 * in place. Each new record gets a fresh id. The index on documentId allows lookup of the records
 * that point at a given document.
 */
package resto.external.egais.marktable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;

@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(@TableIndex(columnNames = "documentId"))
public class EgaisMarkFirstPartialWriteoffInfo extends CachedEntity {
    @NotNull
    @Embedded
    @AttributeOverrides({
            // Maps the embedded key's fields to flat columns. The nested mark value goes to a
            // column named egaisMark, and the two identifiers are capped at 64 characters.
            // EgaisMarkState uses the same overrides, so the two tables share column names and
            // lengths.
            @AttributeOverride(name = "sourceRarId", column = @Column(name = "sourceRarId", length = 64)),
            @AttributeOverride(name = "bRegId", column = @Column(name = "bRegId", length = 64)),
            @AttributeOverride(name = "egaisMark.mark", column = @Column(name = "egaisMark"))
    })
    @org.jetbrains.annotations.NotNull
    private final EgaisMarkFirstPartialWriteoffInfoKey key;

    /**
     * The enum is stored by constant name, so renaming a constant breaks rows that already exist.
     * A constant whose name is longer than EgaisDocumentTypes.MAX_LENGTH would not fit the column.
     */
    @NotNull
    @Column(length = EgaisDocumentTypes.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private final EgaisDocumentTypes documentType;

    /**
     * Guids are stored through the project's custom Hibernate GuidType rather than a standard
     * mapping.
     */
    @NotNull
    @Type( type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private final Guid documentId;

    @NotNull
    @Type( type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private final Guid documentItemId;

    /**
     * Exists only for framework instantiation. Every final field starts as null despite the
     * NotNull annotations, and with field access Hibernate fills the fields directly.
     */
    @ConstructorWithoutArgs
    public EgaisMarkFirstPartialWriteoffInfo() {
        key = null;
        documentType = null;
        documentId = null;
        documentItemId = null;
    }

    public EgaisMarkFirstPartialWriteoffInfo(@org.jetbrains.annotations.NotNull EgaisMarkFirstPartialWriteoffInfoKey key,
                                             @org.jetbrains.annotations.NotNull EgaisDocumentTypes documentType,
                                             @org.jetbrains.annotations.NotNull Guid documentId,
                                             @org.jetbrains.annotations.NotNull Guid documentItemId) {
        // The id comes from Guid.next() and not from the key. Two records built with equal keys
        // therefore still get distinct ids.
        super(Guid.next());

        this.key = key;
        this.documentType = documentType;
        this.documentId = documentId;
        this.documentItemId = documentItemId;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public EgaisMarkFirstPartialWriteoffInfoKey getKey() {
        return key;
    }

    @org.jetbrains.annotations.NotNull
    public EgaisDocumentTypes getDocumentType() {
        return documentType;
    }

    public Guid getDocumentId() {
        return documentId;
    }

    public Guid getDocumentItemId() {
        return documentItemId;
    }
}
