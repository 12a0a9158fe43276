/*
 * Persistent base for EGAIS documents. It holds the fields every document kind shares: automatic
 * flag, department id, reply id, sent file name and error text, and the date EGAIS processed the
 * document. Subclasses supply the type, identity id, source RAR id, registration id and the two
 * reprocess hooks. Every setter here places its assignment between updating() and update().
 * getDateEffectiveForFifo feeds PROCESSING_ORDER, which decides the order documents are handled
 * in.
 */
package resto.external.egais.model;

import java.util.Comparator;
import java.util.Date;

import javax.persistence.MappedSuperclass;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.Property;
import resto.external.AbstractExternalDocument;
import resto.external.AbstractExternalDocumentItem;
import resto.external.egais.EgaisDocumentTypes;
import resto.utils.DateUtils;

@AccessType("field")
@MappedSuperclass
public abstract class EgaisAbstractDocument<TItem extends AbstractExternalDocumentItem> extends AbstractExternalDocument<TItem> {
    /**
     * Typed handles that name properties by their field names, so each string must match the field
     * it names. For example, sourceRarId is declared in EgaisAbstractInternalDocument.
     */
    public static final Property<Guid> DEPARTMENT_ID = new Property<>("departmentId");
    public static final Property<String> SOURCE_RAR_ID = new Property<>("sourceRarId");
    public static final Property<String> SENDER_RAR_ID = new Property<>("senderRarId");

    /**
     * Orders documents first by effective FIFO date, then by document number, then by id. Each
     * level is consulted only when the previous one ties.
     */
    public static final Comparator<EgaisAbstractDocument<?>> PROCESSING_ORDER =
            (o1, o2) -> {
                int r = DateUtils.DATE_NULL_LAST_ORDERING.compare(o1.getDateEffectiveForFifo(), o2.getDateEffectiveForFifo());
                if (r != 0) return r;
                // trimToEmpty makes a null number compare like an empty one and ignores padding.
                // The comparison is textual, so "10" sorts before "9".
                r = StringUtils.trimToEmpty(o1.getDocumentNumber()).compareTo(StringUtils.trimToEmpty(o2.getDocumentNumber()));
                if (r != 0) return r;
                // The id tie-break makes the order total, so two documents with the same date and
                // number still sort the same way every time.
                return o1.getId().compareTo(o2.getId());
            };

    protected EgaisAbstractDocument() {}

    /**
     * Only the department id is stored; the remaining persistent fields start as null or false
     * until their setters run.
     */
    protected EgaisAbstractDocument(@org.jetbrains.annotations.NotNull Guid id, boolean isAutomatic, @Nullable Guid departmentId) {
        super(id);
        this.isAutomatic = isAutomatic;
        this.departmentId = departmentId;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public abstract EgaisDocumentTypes getType();

    @Nullable
    public abstract String getIdentityId();

    @org.jetbrains.annotations.NotNull
    public abstract String getSourceRarId();

    public abstract @Nullable String getDocumentRegId();

    public abstract void reprocessLocal();

    public abstract void reprocessMarks();

    @Nullable
    public Date getDateEffectiveForFifo() {
        final Date processed = getDateProcessedByEgais();
        final Date incoming = getDateIncoming();
        if (processed != null) {
            // The processed date is returned after HibernateUtil.roundDateStrict, with no
            // end-of-day adjustment.
            return HibernateUtil.roundDateStrict(processed);
        }
        if (incoming != null) {
            // an incoming date without a time part is treated as the end of that day
            Date day = DateUtils.toStartOfTheDay(incoming);
            // An incoming date at exactly 00:00:00 becomes the end of that day. A date at 14:30
            // keeps its time, rounded. As a result, a date-only document sorts after timed
            // documents from the same day.
            return DateUtils.areEqual(day, incoming)
                    ? DateUtils.toEndOfTheDay(incoming)
                    : HibernateUtil.roundDateStrict(incoming);
        }
        return null;
    }

    @NotNull
    @DefaultBool(false)
    private boolean isAutomatic;

    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid departmentId;

    @DefaultNull
    @Nullable
    private String replyId;

    @DefaultNull
    @Type(type = "text")
    @Nullable
    private String sentFileName;

    @DefaultNull
    @Type(type = "text")
    @Nullable
    private String sentErrorMessage;

    @DefaultNull
    @Nullable
    private Date dateProcessedByEgais;

    public boolean isAutomatic() {
        return isAutomatic;
    }

    /**
     * Each setter brackets the assignment with updating() and update(), so the base class sees
     * every change to a persistent field.
     */
    public void setAutomatic(boolean automatic) {
        updating();
        isAutomatic = automatic;
        update();
    }

    public @Nullable Guid getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(@Nullable Guid departmentId) {
        updating();
        this.departmentId = departmentId;
        update();
    }

    public @Nullable String getReplyId() {
        return replyId;
    }

    public void setReplyId(@Nullable String replyId) {
        updating();
        this.replyId = replyId;
        update();
    }

    public @Nullable String getSentErrorMessage() {
        return sentErrorMessage;
    }

    public void setSentErrorMessage(@Nullable String sentErrorMessage) {
        updating();
        this.sentErrorMessage = sentErrorMessage;
        update();
    }

    public @Nullable String getSentFileName() {
        return sentFileName;
    }

    public void setSentFileName(@Nullable String sentFileName) {
        updating();
        this.sentFileName = sentFileName;
        update();
    }

    public @Nullable Date getDateProcessedByEgais() {
        return dateProcessedByEgais;
    }

    public void setDateProcessedByEgais(@Nullable Date dateProcessedByEgais) {
        updating();
        this.dateProcessedByEgais = DateUtils.copyDate(dateProcessedByEgais);
        update();
    }

    @Override
    public String toStringOverride() {
        // %<tT reuses the previous argument, so each date prints as date and then time. A null
        // date prints as "null", and the created date is null-guarded before getDate() is called.
        return String.format("%s (%s %s %s, source %s, regId %s, incoming %tF %<tT, created %tF %<tT, processed %tF %<tT)",
                defaultToString(this),
                getType(),
                getDocumentNumber(),
                getStatusesUntyped(),
                getSourceRarId(),
                getDocumentRegId(),
                getDateIncoming(),
                getCreatedInfo() == null ? null : getCreatedInfo().getDate(),
                getDateProcessedByEgais());
    }

}
