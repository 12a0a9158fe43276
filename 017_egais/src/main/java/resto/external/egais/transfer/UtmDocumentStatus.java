/*
 * Persistent cached entity recording what happened to one document exchanged with a UTM: its
 * direction, sourceRarId, the query it came from, reply id and file name, the processing outcome,
 * and whether the document is still present in the UTM. Pending work is flagged by toDeleteRequest
 * and toProcessRequest, and badAttemptsToProcessRequest counts failed processing tries. Every
 * setter puts its assignment between updating() and update() from the cached-entity base. The
 * three nested enums are stored by name, and each rejects at class initialization any constant
 * name longer than its column length.
 */
package resto.external.egais.transfer;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.CachedEntity;
import resto.db.DataClassEntityField;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.utils.DateUtils;

/**
 * Сущность статуса EGAIS-документа
 */
@Entity
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@AccessType("field")
public class UtmDocumentStatus extends CachedEntity {

    @NotNull
    private String sourceRarId;
    /**
     * Stored by name in a column sized by UtmDocumentType.MAX_LENGTH, so renaming a constant
     * changes what is persisted and the new name must fit that size.
     */
    @Column(length = UtmDocumentType.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @NotNull
    private UtmDocumentType type;
    @NotNull
    private String query;
    @Nullable
    private String replyId;
    @Nullable
    private String fileName;
    /**
     * Same by-name storage as type, with the column length taken from UtmDocumentState.MAX_LENGTH.
     */
    @Column(length = UtmDocumentState.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @NotNull
    private UtmDocumentState status;
    @Column(length = UtmDocumentPresence.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @NotNull
    private UtmDocumentPresence presence;
    @NotNull
    private Date processingDate;
    /**
     * Mapped to Hibernate's text type so long error messages are not limited by an ordinary string
     * column length.
     */
    @Type(type = "text")
    @Nullable
    private String errorMessage;
    /**
     * Both request flags start false in the public constructor and change only through their
     * setters.
     */
    private boolean toDeleteRequest;
    private boolean toProcessRequest;
    /**
     * Starts at 0 both through the field initializer and the DefaultNumber(0) annotation.
     */
    @DefaultNumber(0)
    private int badAttemptsToProcessRequest = 0;

    /**
     * No-argument constructor for Hibernate to instantiate loaded rows; it leaves the fields
     * unset.
     */
    protected UtmDocumentStatus() {
    }

    public UtmDocumentStatus(@NotNull String sourceRarId, @NotNull UtmDocumentType type, @NotNull String query, @Nullable String replyId, @Nullable String fileName, @NotNull UtmDocumentState status, @NotNull UtmDocumentPresence presence, @NotNull Date processingDate) {
        // Each new status gets a fresh id from Guid.next(); errorMessage stays null and the
        // attempt counter 0 until their setters are called.
        super(Guid.next());
        this.sourceRarId = sourceRarId;
        this.type = type;
        this.query = query;
        this.replyId = replyId;
        this.fileName = fileName;
        this.status = status;
        this.presence = presence;
        this.processingDate = DateUtils.copyDate(processingDate);
        this.toDeleteRequest = false;
        this.toProcessRequest = false;
    }

    /**
     * Always returns 0.
     */
    public int getItemsCount() {
        return 0;
    }

    @NotNull
    public String getSourceRarId() {
        return sourceRarId;
    }

    public void setSourceRarId(@NotNull String sourceRarId) {
        // updating() comes before the assignment and update() after it; a new setter should keep
        // the same order so the base entity sees the change.
        updating();
        this.sourceRarId = sourceRarId;
        update();
    }

    @NotNull
    public UtmDocumentType getType() {
        return type;
    }

    public void setType(@NotNull UtmDocumentType type) {
        updating();
        this.type = type;
        update();
    }

    @NotNull
    public String getQuery() {
        return query;
    }

    public void setQuery(@NotNull String query) {
        updating();
        this.query = query;
        update();
    }

    @Nullable
    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(@Nullable String replyId) {
        updating();
        this.replyId = replyId;
        update();
    }

    @Nullable
    public String getFileName() {
        return fileName;
    }

    public void setFileName(@Nullable String fileName) {
        updating();
        this.fileName = fileName;
        update();
    }

    @NotNull
    public UtmDocumentState getStatus() {
        return status;
    }

    public void setStatus(@NotNull UtmDocumentState status) {
        updating();
        this.status = status;
        update();
    }

    @NotNull
    public UtmDocumentPresence getPresence() {
        return presence;
    }

    public void setPresence(@NotNull UtmDocumentPresence presence) {
        updating();
        this.presence = presence;
        update();
    }

    @NotNull
    public Date getProcessingDate() {
        return processingDate;
    }

    public void setProcessingDate(@NotNull Date processingDate) {
        updating();
        this.processingDate = DateUtils.copyDate(processingDate);
        update();
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(@Nullable String errorMessage) {
        updating();
        this.errorMessage = errorMessage;
        update();
    }

    public boolean isToDeleteRequest() {
        return toDeleteRequest;
    }

    public void setToDeleteRequest(boolean toDeleteRequest) {
        updating();
        this.toDeleteRequest = toDeleteRequest;
        update();
    }

    public boolean isToProcessRequest() {
        return toProcessRequest;
    }

    public void setToProcessRequest(boolean toProcessRequest) {
        updating();
        this.toProcessRequest = toProcessRequest;
        update();
    }

    public int getBadAttemptsToProcessRequest() {
        return badAttemptsToProcessRequest;
    }

    public void setBadAttemptsToProcessRequest(int badAttemptsToProcessRequest) {
        updating();
        this.badAttemptsToProcessRequest = badAttemptsToProcessRequest;
        update();
    }

    @Override
    public String toStringOverride() {
        // Only sourceRarId, type, query and fileName appear; replyId, status, presence, dates,
        // error text and flags are left out.
        return "UtmDocumentStatus{" +
                "sourceRarId='" + sourceRarId + '\'' +
                ", type=" + type +
                ", query='" + query + '\'' +
                ", fileName='" + fileName + '\'' +
                "} ";
    }

    @DataClassEntityField
    public static enum UtmDocumentType implements EnumeratedAsString {
        IN, OUT;

        /**
         * A compile-time constant, so the enum constructor may read it even though enum
         * constructors cannot use non-constant static fields.
         */
        public final static int MAX_LENGTH = 4;

        /**
         * Fails class initialization if a constant name exceeds MAX_LENGTH; for example OUT has 3
         * characters against the limit of 4.
         */
        UtmDocumentType() {
            if (name().length() > MAX_LENGTH) {
                throw RestoException.format("Enum name too long: %s.%s", this.getClass().getSimpleName(), this.name());
            }
        }
    }

    @DataClassEntityField
    public static enum UtmDocumentState implements EnumeratedAsString {
        PROCESSED, ERROR, ERROR_TO_DELETE;

        public final static int MAX_LENGTH = 20;

        /**
         * ERROR_TO_DELETE, the longest name here, has 15 characters, within the limit of 20.
         */
        UtmDocumentState() {
            if (name().length() > MAX_LENGTH) {
                throw RestoException.format("Enum name too long: %s.%s", this.getClass().getSimpleName(), this.name());
            }
        }
    }

    @DataClassEntityField
    public static enum UtmDocumentPresence implements EnumeratedAsString {
        // Документ есть в УТМ и не помечен на удаление
        PRESENT,
        // Документа нет в УТМ, его удалили
        GONE,
        // Документа нет в УТМ, прошло много времени, пора удалить
        EXPIRED,
        // Документа нет в УТМ, его сразу же заменил другой документ
        REPLACED;

        public final static int MAX_LENGTH = 10;

        /**
         * REPLACED, the longest name here, has 8 characters, within the limit of 10.
         */
        UtmDocumentPresence() {
            if (name().length() > MAX_LENGTH) {
                throw RestoException.format("Enum name too long: %s.%s", this.getClass().getSimpleName(), this.name());
            }
        }

        /**
         * Only PRESENT counts as present; GONE, EXPIRED and REPLACED all return false.
         */
        public boolean isPresent() {
            return this == PRESENT;
        }
    }
}
