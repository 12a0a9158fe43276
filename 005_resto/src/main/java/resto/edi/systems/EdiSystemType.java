package resto.edi.systems;

import resto.db.DataClass;

/**
 * Вид системы электронного документооборота.
 */
@DataClass
public enum EdiSystemType {
    /** ЭДО Контур. */
    KONTUR_EDI_SYSTEM,
    /** Внешняя система, работающая через API. */
    EXTERNAL_EDI_SYSTEM,
    /** Неуказанная система, работающая через API. */
    UNSPECIFIED_EDI_SYSTEM,
    /** Внутренняя система (обмен документами внутри сети). */
    INTERNAL_EDI_SYSTEM
}
