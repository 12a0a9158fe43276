/*
 * Holds a flat snapshot of a document's id, type, number, accounting date, status and comment,
 * without its lines. It is filled either from a document or by copying another record, and it
 * answers whether the document is deleted from the stored status alone.
 */
package resto.back.documents;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.utils.DateUtils;

/**
 * Строка списка документов: основные поля документа без его строк.
 */
@DataClass
public class AbstractDocumentListRecord {

    @DefaultNull
    @Nullable
    private Guid documentID;

    @DefaultNull
    @Nullable
    private DocumentType type;

    @DefaultNull
    @Nullable
    private String documentNumber;

    @DefaultNull
    @Nullable
    private Date dateIncoming;

    @DefaultNull
    @Nullable
    private DocumentStatus documentStatus;

    @DefaultNull
    @Nullable
    private String comment;

    /**
     * Leaves every field null, so getDocumentID and getType return null until copyFrom fills the
     * record.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public AbstractDocumentListRecord() {
    }

    public AbstractDocumentListRecord(@NotNull AbstractDocument<?> document) {
        documentID = document.getId();
        type = document.getType();
        documentNumber = document.getDocumentNumber();
        dateIncoming = DateUtils.copyDate(document.getDateIncoming());
        documentStatus = document.getStatus();
        comment = document.getComment();
    }

    /** Копирует поля документа из другой строки списка. */
    public void copyFrom(@NotNull AbstractDocumentListRecord other) {
        // Overwrites all six fields, so null fields in other replace any values held here.
        documentID = other.documentID;
        type = other.type;
        documentNumber = other.documentNumber;
        dateIncoming = DateUtils.copyDate(other.dateIncoming);
        documentStatus = other.documentStatus;
        comment = other.comment;
    }

    @NotNull
    public Guid getDocumentID() {
        return documentID;
    }

    @NotNull
    public DocumentType getType() {
        return type;
    }

    /** The document is deleted. */
    public boolean isDeleted() {
        // A record with no status, as one left by the no-argument constructor, counts as not
        // deleted.
        return documentStatus == DocumentStatus.DELETED;
    }
}
