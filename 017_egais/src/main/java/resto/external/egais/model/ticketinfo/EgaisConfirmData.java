/*
 * Holds the identity, number, date and comment of an EGAIS act as an immutable value embedded in
 * persisted entities. Factory methods for several generated DTO types all funnel into one private
 * constructor, so each instance built through them has the same shape whichever message produced
 * it. The equals, hashCode and toString methods cover all four fields.
 */
package resto.external.egais.model.ticketinfo;

import com.google.common.base.MoreObjects;

import java.util.Date;
import java.util.Objects;

import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.external.egais.dto.generated.ConfirmRepealWB;
import resto.external.egais.dto.generated.WayBillActType;
import resto.external.egais.dto.generated.WayBillActTypeV2;
import resto.external.egais.dto.generated.WayBillActTypeV3;
import resto.external.egais.dto.generated.WayBillActTypeV4;
import resto.utils.DateUtils;

@DataClassEntityField
public class EgaisConfirmData {
    @Nullable
    private final String identity;
    @NotNull
    private final String actNumber;
    @NotNull
    private final Date actDate;
    @Nullable
    @Type(type = "text")
    private final String confirmComment;

    @ConstructorWithoutArgs
    protected EgaisConfirmData() {
        this.identity = null;
        this.actNumber = null;
        this.actDate = null;
        this.confirmComment = null;
    }

    /**
     * Stores the result of DateUtils.copyDate for actDate rather than the argument itself; the
     * getter returns that stored reference.
     */
    private EgaisConfirmData(@Nullable String identity, @NotNull String actNumber, @NotNull Date actDate, @Nullable String confirmComment) {
        this.identity = identity;
        this.actNumber = actNumber;
        this.actDate = DateUtils.copyDate(actDate);
        this.confirmComment = confirmComment;
    }

    @NotNull
    public static EgaisConfirmData of(WayBillActType dto) {
        return new EgaisConfirmData(dto.getIdentity(), dto.getHeader().getACTNUMBER(), dto.getHeader().getActDate(), dto.getHeader().getNote());
    }

    @NotNull
    public static EgaisConfirmData of(WayBillActTypeV2 dto) {
        return new EgaisConfirmData(dto.getIdentity(), dto.getHeader().getACTNUMBER(), dto.getHeader().getActDate(), dto.getHeader().getNote());
    }

    @NotNull
    public static EgaisConfirmData of(WayBillActTypeV3 dto) {
        return new EgaisConfirmData(dto.getIdentity(), dto.getHeader().getACTNUMBER(), dto.getHeader().getActDate(), dto.getHeader().getNote());
    }

    @NotNull
    public static EgaisConfirmData of(WayBillActTypeV4 dto) {
        return new EgaisConfirmData(dto.getIdentity(), dto.getHeader().getACTNUMBER(), dto.getHeader().getActDate(), dto.getHeader().getNote());
    }

    @NotNull
    public static EgaisConfirmData of(ConfirmRepealWB dto) {
        return new EgaisConfirmData(dto.getIdentity(), dto.getHeader().getConfirmNumber(), dto.getHeader().getConfirmDate(), dto.getHeader().getNote());
    }

    @Nullable
    public String getIdentity() {
        return identity;
    }

    @NotNull
    public String getActNumber() {
        return actNumber;
    }

    @NotNull
    public Date getActDate() {
        return actDate;
    }

    @Nullable
    public String getConfirmComment() {
        return confirmComment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass can compare equal to a plain
        // EgaisConfirmData with the same four fields.
        if (!(o instanceof EgaisConfirmData)) return false;
        EgaisConfirmData that = (EgaisConfirmData) o;
        return Objects.equals(identity, that.identity) &&
                Objects.equals(actNumber, that.actNumber) &&
                Objects.equals(actDate, that.actDate) &&
                Objects.equals(confirmComment, that.confirmComment);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return Objects.hash(identity, actNumber, actDate, confirmComment);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("identity", identity)
                .add("actNumber", actNumber)
                .add("actDate", actDate)
                .add("confirmComment", confirmComment)
                .toString();
    }
}
