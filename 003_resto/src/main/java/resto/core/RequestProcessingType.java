package resto.core;

/**
 * How a service call is treated while the system is still starting.
 */
public enum RequestProcessingType {

    /**
     * Обрабатывать вызовы и по-нормальному, если идет стартап системы.
     */
    PROCESS_WHILE_STARTING,

    /**
     * В процессе старта системы ответить на вызов ошибкой.
     */
    REJECT_WHILE_STARTING,

    /**
     * Ожидать окончания старта системы.
     */
    AWAIT_STARTED
}
