package resto.back.documents.stub;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentService;
import resto.back.documents.numbering.DocumentNumberManager;
import resto.caller.TerminalSessionImpl;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Stands in the numbering of documents for a document kept elsewhere (an external document): it
 * has the type, number, date and department of that document. Saving its number records the
 * number as used by documents of its type, so that the number history of such documents is kept
 * with the other documents'.
 */
@MappedSuperclass
@AccessType("field")
public abstract class StubDocument extends AbstractDocument<DocumentItem.None> {

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid departmentId;

    protected StubDocument() {
    }

    protected StubDocument(@Nullable Guid departmentId) {
        // Starts with an empty number and the operation date of the terminal session; that date
        // decides the year saveNumber checks.
        super("", TerminalSessionImpl.getOpDate());
        this.departmentId = departmentId;
    }

    @Nullable
    public Guid getDepartmentId() {
        return departmentId;
    }

    @Override
    protected List<DocumentItem.None> getModifiableItems() {
        // Always a new empty list, because a stub holds no items.
        return new ArrayList<>();
    }

    /**
     * Records the number: saves this stub unless a document of its type already has the number in
     * the year of its date.
     */
    public void saveNumber() {
        DocumentNumberManager numberManager = DocumentService.getDocumentNumberManager();
        // Saving only when the number is free in that year keeps one record per type, year and
        // number; a number already taken is skipped without an error.
        if (!numberManager.isUsed(getType(), DocumentNumberManager.documentYear(this), getDocumentNumber())) {
            save();
        }
    }
}
