/*
 * Persistent base mapping that links an EGAIS-side record to an internal document by its type, id,
 * number and date, with concrete subclasses supplying the table. All four link fields are final
 * and are set only through the protected constructors. The no-argument constructor leaves them
 * null, so such instances only get values when Hibernate writes the fields directly under field
 * access. LinkComparator orders links by the internal document date.
 */
package resto.external.egais.model.numbers;

import com.google.common.collect.Ordering;

import java.util.Comparator;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.back.documents.DocumentType;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.utils.DateUtils;

/**
 * Связь документа ЕГАИС с внутренним документом Restoran
 *
 */
@MappedSuperclass
@AccessType("field")
@TableIndexes(
    @TableIndex(columnNames = {"document_id"})
)
public abstract class EgaisDocumentLink extends Entity {

    /**
     * Тип внутреннего документа
     */
    @Type(type = "resto.back.documents.DocumentTypeMapping")
    @Column(length = 32)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final DocumentType internalDocumentType;

    /**
     * Идентификатор внутреннего документа
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid internalDocumentId;

    /**
     * Номер внутреннего документа
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String internalDocumentNumber;

    /**
     * Дата внутреннего документа
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Date internalDocumentDate;

    // Sets every field to null; under field access Hibernate is left to populate the fields after
    // creating the instance.
    protected EgaisDocumentLink() {
        internalDocumentType = null;
        internalDocumentId = null;
        internalDocumentNumber = null;
        internalDocumentDate = null;
    }

    // The id goes to Entity; the remaining arguments become the link fields, and the date is
    // stored as the result of DateUtils.copyDateNotNull.
    protected EgaisDocumentLink(@org.jetbrains.annotations.NotNull Guid id,
                                @org.jetbrains.annotations.NotNull DocumentType internalDocumentType,
                                @org.jetbrains.annotations.NotNull Guid internalDocumentId,
                                @org.jetbrains.annotations.NotNull String internalDocumentNumber,
                                @org.jetbrains.annotations.NotNull Date internalDocumentDate) {
        super(id);
        this.internalDocumentType = internalDocumentType;
        this.internalDocumentId = internalDocumentId;
        this.internalDocumentNumber = internalDocumentNumber;
        this.internalDocumentDate = DateUtils.copyDateNotNull(internalDocumentDate);
    }

    @org.jetbrains.annotations.NotNull
    public DocumentType getInternalDocumentType() {
        return internalDocumentType;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getInternalDocumentId() {
        return internalDocumentId;
    }

    @org.jetbrains.annotations.NotNull
    public String getInternalDocumentNumber() {
        return internalDocumentNumber;
    }

    @org.jetbrains.annotations.NotNull
    public Date getInternalDocumentDate() {
        return internalDocumentDate;
    }

    // %tF prints the date as year-month-day and %<tT reuses the same date argument for
    // hours:minutes:seconds, so one Date fills both parts.
    @Override
    protected String toStringOverride() {
        return String.format("%s {%s, %s %s on %tF %<tT}",
                super.toStringOverride(),
                internalDocumentId, internalDocumentType, internalDocumentNumber,
                internalDocumentDate);
    }

    // Sorts ascending by internal document date with null dates before any date; the links
    // themselves must not be null, since their fields are read directly.
    public static class LinkComparator implements Comparator<EgaisDocumentLink> {

        @Override
        public int compare(EgaisDocumentLink di1, EgaisDocumentLink di2) {
            return Ordering.natural().nullsFirst().compare(di1.internalDocumentDate, di2.internalDocumentDate);
        }

    }
}
