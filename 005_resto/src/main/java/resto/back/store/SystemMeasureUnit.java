package resto.back.store;

/**
 * Системные единицы измерения, создаваемые при установке. Имя системной единицы - имя константы
 * в нижнем регистре (kg, lt, pieces, portion).
 */
public enum SystemMeasureUnit {
    /**
     * The system unit name is the constant in lower case, so renaming a constant changes that
     * name.
     */
    KG,
    LT,
    PIECES,
    PORTION
}
