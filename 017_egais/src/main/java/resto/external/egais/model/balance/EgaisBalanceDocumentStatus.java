package resto.external.egais.model.balance;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.external.egais.model.EgaisEditableStatus;
import resto.localization.enums.LocalizableName;

@DataClassEntityField
public enum EgaisBalanceDocumentStatus implements LocalizableName, EgaisEditableStatus, EnumeratedAsString {
    /**
     * The flag marks whether the status counts as editable; an editable document is left out of
     * inventory and mark processing.
     */
    NO_ACK(true),            // Ждем подтверждения от ЕГАИС
    TO_SEND(false),         // Нужно отослать в ЕГАИС
    SENT(false),            // Отослан в ЕГАИС, но ответ еще не пришел или при отправке возникла ошибка получения ответа
    ERROR_TO_SEND(true),    // Ошибка передачи в ЕГАИС
    REPLY_RECEIVED(false);  // Получен ответ от ЕГАИС

    EgaisBalanceDocumentStatus(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    private final boolean editable;
}
