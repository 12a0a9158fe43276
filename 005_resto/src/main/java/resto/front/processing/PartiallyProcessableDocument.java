package resto.front.processing;

import java.util.Date;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentStatus;
import resto.back.store.AbstractInvoiceDocument;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.hibernate.Property;

/**
 * Store document that the sales of cash sessions are processed into (sales and write-off
 * documents, see {@link SessionWriteoffHelper}): it knows the session it was made for and the
 * header its sales were grouped by. Deleting it undoes its processing.
 *
 * @param <I> type of the items
 * @param <H> type of the header
 */
@MappedSuperclass
@AccessType("field")
public abstract class PartiallyProcessableDocument<I extends DocumentItem, H extends DocumentHeader> extends AbstractInvoiceDocument<I> {

    /**
     * The name must stay equal to the field sessionId below.
     */
    public static final Property<Guid> SESSION_ID = new Property<Guid>("sessionId");

    /** Cash session the document was made for; null for documents made by hand. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid sessionId;

    /** The user may edit the document (documents made from the sales of a session are editable once imported). */
    private boolean editable;

    protected PartiallyProcessableDocument() {
    }

    protected PartiallyProcessableDocument(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull Date dateIncoming) {
        super(documentNumber, dateIncoming);
    }

    /** Header the sales of the document were grouped by; null for a document not made from sales. */
    @Nullable
    public abstract H getHeader();

    @Nullable
    public Guid getSessionId() {
        return sessionId;
    }

    /**
     * Every setter here changes its field only between updating() and update(); keep that pair
     * around any new field change.
     */
    public void setSessionId(@Nullable Guid sessionId) {
        updating();
        this.sessionId = sessionId;
        update();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        updating();
        this.editable = editable;
        update();
    }

    /** Undoes the processing of a processed document (deletes its transactions), then deletes it. */
    @Override
    public void delete() {
        // Only a processed document has transactions to undo; a document of any other status goes
        // straight to deletion. The undo runs before super.delete(), while the document still
        // exists.
        if (getStatus() == DocumentStatus.PROCESSED) {
            doUndoProcess();
        }
        super.delete();
    }
}
