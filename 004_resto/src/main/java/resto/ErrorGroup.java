package resto;

public enum ErrorGroup {

    //
    // Ошибка доступа.
    //
    ACCESS,

    //
    // Обычная ошибка с бэка. Любая бизнес логика Входит сюда.
    //
    BACK,

    //
    // Тоже ошибка, но не критическая.
    //
    BACK_WARN,

    //
    // Ошибка подключения.
    //
    CONNECT,

    DETAIL,

    //
    // Группа по умолчанию.
    //
    ERROR,

    //
    // Нельзя продолжать работу.
    //
    FATAL,
    ;

    /**
     * of(true) returns BACK_WARN and of(false) returns BACK, so true marks a non-critical back-end
     * error.
     */
    public static ErrorGroup of(boolean back) {
        return back ? BACK_WARN : BACK;
    }
}
