/*
 * Abstract base for replicated document DTOs that adds an incoming date, status, number and
 * optional comment to the identity held by ReplicationEntityDto. @XmlTransient keeps JAXB from
 * mapping it as a type of its own, so these fields appear inside each concrete subclass's element.
 */
package resto.franchise.dto;

import com.google.common.base.MoreObjects;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentStatus;
import resto.utils.DateUtils;

@XmlTransient
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class DocumentDto extends ReplicationEntityDto {

    private Date dateIncoming;

    private DocumentStatus status;

    private String documentNumber;

    @Nullable
    private String comment;

    @SuppressWarnings("NullableProblems")
    protected DocumentDto() { }

    protected DocumentDto(@NotNull final UUID id,
           @NotNull final UUID originalId,
           final Date dateIncoming,
           final DocumentStatus status,
           final String documentNumber,
           @Nullable String comment) {

        super(id,originalId);

        // The incoming date passes through DateUtils.copyDate, while getDateIncoming later returns
        // the stored reference itself.
        this.dateIncoming = DateUtils.copyDate(dateIncoming);
        this.status = status;
        this.documentNumber = documentNumber;
        this.comment = comment;
    }

    public Date getDateIncoming() {

        return dateIncoming;
    }

    public DocumentStatus getStatus() {

        return status;
    }

    public String getDocumentNumber() {

        return documentNumber;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    /**
     * Extends the parent's helper chain, so subclasses that call super.toStringHelper() print the
     * identity fields followed by these four.
     */
    @Override
    protected MoreObjects.ToStringHelper toStringHelper() {
        return super.toStringHelper()
                .add("dateIncoming", dateIncoming)
                .add("status", status)
                .add("documentNumber", documentNumber)
                .add("comment", comment);

    }

}
