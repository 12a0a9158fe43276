package resto.external.egais.model.outgoing;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.external.egais.model.EgaisEditableStatus;
import resto.localization.enums.LocalizableName;

/**
 * Статусы накладной на отпуск ЕГАИС как внутреннего документа
 */
@DataClassEntityField
public enum EgaisOutgoingInvoiceStatus implements LocalizableName, EgaisEditableStatus, EnumeratedAsString {

    /**
     * The constructor turns each Editable category into flags: only EDITABLE gives isEditable, so
     * only NO_ACK, ERROR_TO_SEND and REJECTED_BY_EGAIS can be edited.
     */
    NO_ACK(Editable.EDITABLE), // Черновик, ещё не отправленный
    TO_SEND(Editable.ACCOUNTABLE), // Ожидает отправки
    SENT(Editable.ACCOUNTABLE), // Отправлена
    ERROR_TO_SEND(Editable.EDITABLE), // Не удалось отправить
    CONFIRMED_BY_EGAIS(Editable.ACCOUNTABLE), // Получено подтверждение от EGAIS
    REJECTED_BY_EGAIS(Editable.EDITABLE), // Получено отклонение от EGAIS
    CONFIRMED_BY_RECIPIENT(Editable.ACCOUNTABLE), // Подтверждена получателем
    REJECTED_BY_RECIPIENT(Editable.CANCELLED), // Получен отказ от получателя
    CONFIRMED_WITH_CHANGES_BY_RECIPIENT(Editable.ANSWERABLE), // Подтверждена получателем с расхождениями
    ANSWER_TO_SEND(Editable.ACCOUNTABLE), // Ответ ожидает отправки
    ANSWER_SENT(Editable.ACCOUNTABLE), // Ответ отправлен
    ERROR_TO_SEND_ANSWER(Editable.ANSWERABLE), // Не удалось отправить ответ
    ANSWER_CONFIRMED_BY_EGAIS(Editable.ACCOUNTABLE), // Ответ получил подтверждение от EGAIS
    ANSWER_REJECTED_BY_EGAIS(Editable.ANSWERABLE), // Ответ получил отклонение от EGAIS
    CONFIRMED(Editable.ACCOUNTABLE), // Подтверждена
    REJECTED(Editable.CANCELLED), // Отклонена
    REPEALED_LATER(Editable.REPEALED); // Аннулирована позднее

    /**
     * A status belongs to exactly one category. ANSWERABLE and REPEALED also count as accountable,
     * while CANCELLED and EDITABLE do not.
     */
    private enum Editable {
        EDITABLE,
        ACCOUNTABLE,
        CANCELLED,
        ANSWERABLE,
        REPEALED
    }

    /**
     * The flags come from a single category, so isEditable and isAccountable never both hold, and
     * isAnswerable, isCancelled and isRepealed each imply accountable or not-editable as set here.
     */
    EgaisOutgoingInvoiceStatus(@NotNull Editable editable) {
        this.editable = editable == Editable.EDITABLE;
        this.accountable = editable == Editable.ACCOUNTABLE || editable == Editable.ANSWERABLE || editable == Editable.REPEALED;
        this.answerable = editable == Editable.ANSWERABLE;
        this.cancelled = editable == Editable.CANCELLED;
        this.repealed = editable == Editable.REPEALED;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean isAccountable() {
        return accountable;
    }

    @Override
    public boolean isAnswerable() {
        return answerable;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isRepealed() {
        return repealed;
    }

    private final boolean editable;
    private final boolean accountable;
    private final boolean cancelled;
    private final boolean answerable;
    private final boolean repealed;

    /**
     * Builds a new set from values() on every call. It holds exactly the EDITABLE statuses, so
     * adding a status with Editable.EDITABLE widens this set automatically.
     */
    @NotNull
    public static Set<EgaisOutgoingInvoiceStatus> getEditableStatuses() {
        return Arrays.stream(values()).filter(EgaisOutgoingInvoiceStatus::isEditable).collect(Collectors.toSet());
    }
}
