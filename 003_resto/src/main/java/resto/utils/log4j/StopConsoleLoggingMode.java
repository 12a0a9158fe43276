package resto.utils.log4j;

/**
 * Режим остановки логирования в консоль.
 */
public enum StopConsoleLoggingMode {
    /**
     * Логгировать всегда.
     */
    NEVER,
    /**
     * Выключить логгирование со старта.
     */
    STARTUP,
    /**
     * Управлять при помощи настроек.
     */
    PROPERTIES
}
