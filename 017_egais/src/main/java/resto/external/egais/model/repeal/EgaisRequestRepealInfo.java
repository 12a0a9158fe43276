/*
 * Holds an immutable summary of a write-off request: source RAR id, request number, request date
 * and waybill registration id. Static factories fill it from an outgoing or incoming
 * EgaisRequestRepeal entity, or from the RequestRepealWB and ConfirmRepealWB DTOs. Every factory
 * goes through the private constructor, which processes the date before storing it. equals and
 * hashCode cover all four fields, so summaries built from the entity and from a DTO match only
 * when every value, including the processed date, agrees.
 */
package resto.external.egais.model.repeal;

import com.google.common.base.MoreObjects;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.hibernate.HibernateUtil;
import resto.external.egais.dto.generated.ConfirmRepealWB;
import resto.external.egais.dto.generated.RequestRepealWB;
import resto.utils.DateUtils;

/**
 * Краткое содержимое документа запроса на списание для исходящих и входящих документов ЕГАИС.
 */
@DataClass
public class EgaisRequestRepealInfo {

    /**
     * Has no getter but takes part in equals and hashCode, so the same request number from two
     * different sources gives unequal summaries.
     */
    @NotNull
    private final String sourceRarId;
    @NotNull
    private final String requestNumber;
    @NotNull
    private final Date requestDate;
    @NotNull
    private final String wbRegId;

    @ConstructorWithoutArgs
    protected EgaisRequestRepealInfo() {
        this.sourceRarId = null;
        this.requestNumber = null;
        this.requestDate = null;
        this.wbRegId = null;
    }

    private EgaisRequestRepealInfo(@NotNull String sourceRarId,
                                   @NotNull String requestNumber,
                                   @NotNull Date requestDate,
                                   @NotNull String wbRegId)
    {
        this.sourceRarId = sourceRarId;
        this.requestNumber = requestNumber;
        // Stores the result of DateUtils.copyDateNotNull passed through
        // HibernateUtil.roundDateStrict rather than the caller's Date, so equality compares the
        // processed value.
        this.requestDate = HibernateUtil.roundDateStrict(DateUtils.copyDateNotNull(requestDate));
        this.wbRegId = wbRegId;
    }

    /**
     * Построение из исходящего запроса на списание
     * @param repeal - исходящий запрос
     */
    public static @NotNull EgaisRequestRepealInfo ofOutgoing(@NotNull EgaisRequestRepeal repeal) {
        // An outgoing request uses its own document number as the request number. A missing number
        // or incoming date throws NullPointerException with the repeal's text in the message.
        // sourceRarId and repealedRegId are passed on unchecked.
        return new EgaisRequestRepealInfo(
                repeal.getSourceRarId(),
                Objects.requireNonNull(repeal.getDocumentNumber(), () -> String.format("documentNumber must be not null for outgoing repeal request: %s", repeal)),
                Objects.requireNonNull(repeal.getDateIncoming(), () -> String.format("dateIncoming must be not null for outgoing repeal request: %s", repeal)),
                repeal.getRepealedRegId()
        );
    }

    /**
     * Построение из входящего запроса на списание, nullable
     * @param repeal - входящий запрос
     * @return EgaisRequestRepealInfo или null, если у запроса нет номера входящего запроса
     */
    public static @Nullable EgaisRequestRepealInfo ofIncomingNullable(@NotNull EgaisRequestRepeal repeal) {
        // A null repealed incoming request number yields null instead of a summary. When it is
        // set, dateIncoming must still be non-null or a NullPointerException is thrown.
        return repeal.getRepealedIncomingRequestNumber() == null
                ? null
                : new EgaisRequestRepealInfo(
                    repeal.getSourceRarId(),
                    Objects.requireNonNull(repeal.getRepealedIncomingRequestNumber(), () -> String.format("repealedIncomingRequestNumber must be not null for incoming repeal request: %s", repeal)),
                    Objects.requireNonNull(repeal.getDateIncoming(), () -> String.format("dateIncoming must be not null for incoming repeal request: %s", repeal)),
                    repeal.getRepealedRegId()
                );
    }

    /**
     * Построение из входящего запроса на списание, strict & non-null
     * @param repeal - входящий запрос
     */
    public static @NotNull EgaisRequestRepealInfo ofIncomingStrict(@NotNull EgaisRequestRepeal repeal) {
        // Turns the null result of ofIncomingNullable into a NullPointerException with no message.
        return Objects.requireNonNull(ofIncomingNullable(repeal));
    }

    /**
     * Построение для входящих из DTO запроса на списание
     * @param dto - DTO запроса на списание
     */
    public static @NotNull EgaisRequestRepealInfo ofIncoming(@NotNull String sourceRarId, @NotNull RequestRepealWB dto) {
        // DTO values are passed straight to the constructor with no null checks here.
        return new EgaisRequestRepealInfo(
                sourceRarId,
                dto.getRequestNumber(),
                dto.getRequestDate(),
                dto.getWBRegId()
        );
    }

    /**
     * Построение для входящих из {@link resto.external.egais.dto.generated.ConfirmRepealWB}
     * @param dto - DTO документа подтверждения списания
     */
    public static @NotNull EgaisRequestRepealInfo ofConfirm(@NotNull String sourceRarId, @NotNull ConfirmRepealWB dto) {
        // The confirmation header's number, date and WBRegId fill the same fields as a request. A
        // confirmation therefore equals a request summary only when the source and all three
        // header values match it.
        return new EgaisRequestRepealInfo(
                sourceRarId,
                dto.getHeader().getConfirmNumber(),
                dto.getHeader().getConfirmDate(),
                dto.getHeader().getWBRegId()
        );
    }

    public @NotNull String getRequestNumber() {
        return requestNumber;
    }

    public @NotNull Date getRequestDate() {
        return requestDate;
    }

    public @NotNull String getWbRegId() {
        return wbRegId;
    }

    /**
     * Uses instanceof, so an instance of a subclass with equal fields also counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EgaisRequestRepealInfo)) return false;
        EgaisRequestRepealInfo that = (EgaisRequestRepealInfo) o;
        return Objects.equals(sourceRarId, that.sourceRarId) &&
                Objects.equals(requestNumber, that.requestNumber) &&
                Objects.equals(requestDate, that.requestDate) &&
                Objects.equals(wbRegId, that.wbRegId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceRarId, requestNumber, requestDate, wbRegId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sourceRarId", sourceRarId)
                .add("requestNumber", requestNumber)
                .add("requestDate", requestDate)
                .add("wbRegId", wbRegId)
                .toString();
    }
}
