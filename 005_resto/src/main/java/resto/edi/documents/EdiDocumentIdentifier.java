/*
 * Embeddable value holding the number and date that the EDI system assigned to a document. It is
 * stored in the ediNumber and ediDate columns of the owning entity. The date is copied on the way
 * in and on the way out, so the stored Date cannot be changed through a caller's reference.
 * Equality compares the number and the date's millisecond value.
 */
package resto.edi.documents;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.utils.DateUtils;

/**
 * Номер и дата документа, выданные системой ЭДО.
 */
@Embeddable
@DataClassEntityField
@AccessType("field")
public class EdiDocumentIdentifier {

    @Column(name = "ediNumber")
    @DefaultNull
    @Nullable
    private String number;

    @Column(name = "ediDate")
    @DefaultNull
    @Nullable
    private Date date;

    /**
     * Leaves both fields null, which is why both getters are marked nullable.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EdiDocumentIdentifier() {
    }

    public EdiDocumentIdentifier(@NotNull String number, @NotNull Date date) {
        this.number = number;
        this.date = DateUtils.copyDate(date);
    }

    @Nullable
    public String getNumber() {
        return number;
    }

    @Nullable
    public Date getDate() {
        // Returns a copy, so changing the returned Date does not change this identifier.
        return DateUtils.copyDate(date);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EdiDocumentIdentifier that = (EdiDocumentIdentifier) o;
        // Comparing getTime() values lets a java.sql.Timestamp loaded from the database equal a
        // plain Date with the same milliseconds. Timestamp.equals would reject that pair.
        return Objects.equals(number, that.number)
                && Objects.equals(date == null ? null : date.getTime(), that.date == null ? null : that.date.getTime());
    }

    @Override
    public int hashCode() {
        // Hashes the same millisecond value that equals compares, so equal identifiers get equal
        // hash codes.
        return Objects.hash(number, date == null ? null : date.getTime());
    }

    @Override
    public String toString() {
        return String.format("{number='%s', date=%s}", number, date);
    }
}
