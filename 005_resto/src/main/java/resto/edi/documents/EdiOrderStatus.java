package resto.edi.documents;

import resto.db.DataClass;

/**
 * Состояние ЭДО-заказа в документообороте.
 */
@DataClass
public enum EdiOrderStatus {
    /**
     * First flag: terminal; second: confirmed by the EDI server. Only EXECUTED and PROCESSED are
     * both.
     */
    CREATED(false, false),
    /** Запрошена отправка (обрабатывает сетевой сервер). */
    TO_SEND_REQ(false, false),
    TO_SEND(false, false),
    SENT(false, false),
    CONFIRMED(false, true),
    CONFIRMED_WITH_CHANGES(false, true),
    DESPATCHED(false, true),
    EXECUTED(true, true),
    PROCESSED(true, true),
    /**
     * DISCARDED and CANCELED end the order without a supplier confirmation.
     */
    DISCARDED(true, false),
    /** Запрошена отмена (обрабатывает сетевой сервер). */
    CANCELED_REQ(false, false),
    CANCELED(true, false);

    private final boolean terminal;
    private final boolean confirmedByEdiServer;

    EdiOrderStatus(boolean terminal, boolean confirmedByEdiServer) {
        this.terminal = terminal;
        this.confirmedByEdiServer = confirmedByEdiServer;
    }

    /** Конечное состояние: по заказу больше ничего не ожидается. */
    public boolean isTerminal() {
        return terminal;
    }

    /** Поставщик подтвердил заказ через ЭДО (строки содержат подтверждённые значения). */
    public boolean isConfirmedByEdiServer() {
        return confirmedByEdiServer;
    }
}
