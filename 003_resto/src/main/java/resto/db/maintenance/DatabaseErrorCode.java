/*
 * Enumerates the kinds of database failure. Each constant reports its own name as the error code,
 * an error group chosen by a switch on the constant, and a localization resource id derived from
 * the constant.
 */
package resto.db.maintenance;

import org.jetbrains.annotations.NotNull;

import resto.ErrorCode;
import resto.ErrorGroup;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;
import resto.localization.enums.LocalizableName;

public enum DatabaseErrorCode implements LocalizableName, ErrorCode, LocalizedMessages {
    DB_NO_CONNECTION("Нет связи с БД"),
    DB_PROCESS_LOST("На стороне БД отсутствует процесс запроса"),
    DB_STATEMENT_TIMEOUT("Время выполнения запроса превысило допустимое значение. Запрос прерван"),
    DB_DEADLOCK_OCCURRED("БД занята"),

    @Deprecated
    DB_IO_ERROR("Ошибка ввода/вывода при работе с базой данных"),

    DB_SCHEMA_ERROR("Схема базы данных не соответствует ожидаемой"),
    DB_INVALID_DATA("Не удалось сохранить или получить из базы часть данных"),
    DB_LOG_IS_FULL("Переполнение лога транзакций базы данных"),
    DB_SUSPECT("База данных повреждена"),
    DB_ERROR("Неизвестная ошибка работы с БД"),
    INTERNAL_ERROR("Внутренняя ошибка");
    
    private DatabaseErrorCode(String description) {
    }

    @Override
    @NotNull
    public String getErrorCode() {
        // The code is the constant's name, so renaming a constant changes the code that callers
        // and stored errors see.
        return name();
    }

    @Override
    @NotNull
    public ErrorGroup getErrorGroup() {
        ErrorGroup group;
        // Only INTERNAL_ERROR maps to ERROR. Every other constant, including DB_ERROR and the
        // deprecated DB_IO_ERROR, falls to CONNECT, so a new constant lands in CONNECT unless it
        // gets its own case here.
        switch (this) {
            case INTERNAL_ERROR:
                group = ErrorGroup.ERROR;
                break;

            default:
                group = ErrorGroup.CONNECT;
                break;
        }
        return group;
    }
    
    @Override
    @NotNull
    public String getResId() {
        // The resource id is computed by LocalizationUtil from this constant, so renaming a
        // constant also changes its resource id.
        return LocalizationUtil.getEnumNameResId(this);
    }

}
