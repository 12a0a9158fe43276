package resto.rpc;

import resto.db.DataClass;

/**
 * Status of a remote call result; ServiceResult.getResult picks the exception to rethrow from it.
 */
@DataClass
public enum ServiceResultStatus {
    /** Успешное выполнение */
    SUCCESS,
    /** Предупреждение, например {@link resto.DisplayableException} с признаком warning */
    RECOVERABLE_WARNING,
    /** Ошибка, которая отображается пользователю. Например {@link resto.DisplayableException} */
    DISPLAYABLE_ERROR,
    /** Остальные системные ошибки */
    SYSTEM_ERROR
}
