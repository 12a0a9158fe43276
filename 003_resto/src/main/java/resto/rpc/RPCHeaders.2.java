package resto.rpc;

import resto.db.DataClass;

/**
 * Names of the HTTP headers used by RPC calls; getName() returns the exact header text.
 */
@DataClass
public enum RPCHeaders {
    LOGIN("X-Resto-LoginName"),
    PASSWORD_HASH("X-Resto-PasswordHash"),
    //заголовки для определения версии совместимости
    BACK_VERSION("X-Resto-BackVersion"),
    PROTOCOL_VERSION("X-Resto-Protocol-Version"),
    PROTOCOL_CHANGES("X-Resto-Protocol-Changes"),
    PROTOCOL_DATA_CLASSES("X-Resto-Protocol-Data-Classes"),
    /**
     * флаг, при включении которого сервер объясняет, где вызывается генерация идентификатора
     */
    GUID_EXPLAIN("X-Resto-Guid-Explain"),
    EDITION("X-Resto-ServerEdition"),
    TERMINAL_ID("X-Resto-TerminalId"),
    TERMINAL_TOKEN("X-Resto-TerminalToken"),
    /**
     * Значение данного поля не переопределяется. Позволяет определить заголовка запроса и упростить переключение типов авторизации на front
     */
    AUTH_TYPE("X-Resto-AuthType"),
    /**
     * Заголовок используется для возврата сообщения об ошибке аутентификации на Front.
     */
    AUTH_RESULT("X-Resto-AuthResult"),
    // ID пользователя, который на Front осуществил вход
    @Deprecated FRONT_LOGINED_USER_ID("X-Resto-FrontLoginedUserId"),
    FRONT_LOGGED_IN_USER_ID("X-Resto-FrontLoggedInUserId"),
    CORRELATION_ID("X-Resto-CorrelationId"),
    LICENSE_HASH("X-Resto-License-Hash"),
    /**
     *  хэш от списка id ресторанов отсортированных по ключу, для которых собрана информация об ограничения лицензии
     */
    RESTRICTIONS_STATE_HASH("X-Resto-RestrictionsState-Hash"),
    /**
     * список id соединений, которые заняты обслуживанием данной станции
     */
    OBTAINED_LICENSE_CONNECTIONS_IDS("X-Resto-ConnectionTokens");

    private String name;

    RPCHeaders(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
