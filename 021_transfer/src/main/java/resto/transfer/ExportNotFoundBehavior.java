package resto.transfer;

/**
 * Используется в {@link ExportContext}.<br/>
 * Обозначает различные варианты поведения при невозможности получить внешний ключ сущности для экспорта.
 */
public enum ExportNotFoundBehavior {
    /**
     * Вернуть null.
     */
    RETURN_NULL,
    /**
     * Бросить исключение.
     */
    THROW_EXCEPTION,
    /**
     * Вернуть значение по умолчанию.
     */
    RETURN_DEFAULT
}
