package resto.transfer.settings;

/**
 * Поле или набор полей, которыми однозначно определяется документ
 */
public enum DocumentResolvingType {
    /**
     * По поставщику
     */
    Supplier,
    /**
     * По складу
     */
    Store,
    /**
     * По дате документа
     */
    Date,
    /**
     * Способ создания нового документа
     */
    CreateNew
}
