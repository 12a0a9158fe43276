package resto.validate;

import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

/** Представляет тип предупреждения для проверки некоего условия/свойства/данных объекта данных. */
@DataClass
public enum ValidationWarning implements LocalizableName {
    /**
     * Цена превышает определенный порог от цены поставщика.
     */
    SUPPLIER_PRICE_DEVIATION_LIMIT_EXCEEDED("Цена выходит за допустимый предел, указанный в прайс-листе поставщика."),
    /**
     * Дата приказа может быть не раньше текущей.
     */
    TREE_MENU_CHANGE_DOCUMENT_DATE_IS_IN_PAST("Дата приказа не может быть меньше текущей.")
    ;
    /**
     * The description text is accepted but not stored in any field.
     */
    ValidationWarning(final String name) {}
}
