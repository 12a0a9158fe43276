package resto.external.egais.model;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.localization.enums.LocalizableName;

/**
 * Статусы внутреннего документа ЕГАИС (документа, который сервер сам отправляет в ЕГАИС).
 */
@DataClassEntityField
public enum EgaisInternalDocumentStatus implements LocalizableName, EgaisEditableStatus, EnumeratedAsString {

    /**
     * The flags are, in order, editable, accountable and repealed. Swapping two silently changes
     * which documents count in balances. UPDATING is the only status that is both editable and
     * accountable. None of these statuses overrides isAnswerable or isCancelled, so both are
     * always false.
     */
    NO_ACK(true, false, false),             // Черновик, ещё не отправленный
    UPDATING(true, true, false),            // Документ дополняется автоматически (вскрытия тары)
    PENDING_TO_SEND(true, false, false),    // Ожидает автоматической отправки
    TO_SEND(false, true, false),            // Ожидает отправки
    SENT(false, true, false),               // Отправлен
    ERROR_TO_SEND(true, false, false),      // Не удалось отправить
    RECEIVED_BY_EGAIS(false, true, false),  // Получен ЕГАИС
    PROCESSED_BY_EGAIS(false, true, false), // Проведён ЕГАИС
    REJECTED_BY_EGAIS(true, false, false),  // Отклонён ЕГАИС
    REPEALED_LATER(false, true, true);      // Аннулирован позднее

    private final boolean editable;
    private final boolean accountable;
    private final boolean repealed;

    EgaisInternalDocumentStatus(boolean editable, boolean accountable, boolean repealed) {
        this.editable = editable;
        this.accountable = accountable;
        this.repealed = repealed;
    }

    /** The statuses in which a document may still be edited, built anew on each call. */
    @NotNull
    public static Set<EgaisInternalDocumentStatus> getEditableStatuses() {
        // The result currently holds NO_ACK, UPDATING, PENDING_TO_SEND, ERROR_TO_SEND and
        // REJECTED_BY_EGAIS. Adding a status with editable true adds it here.
        return Arrays.stream(values()).filter(EgaisInternalDocumentStatus::isEditable).collect(Collectors.toSet());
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
    public boolean isRepealed() {
        return repealed;
    }
}
