/*
 * Lists the header names used by RPC calls. Each constant holds its literal header string, which
 * getName returns.
 */
package resto.rpc;

import resto.db.DataClass;

@DataClass
public enum RPCHeaders {

    LOGIN("X-Resto-LoginName"),
    PASSWORD_HASH("X-Resto-PasswordHash"),
    BACK_VERSION("X-Resto-BackVersion"),
    PROTOCOL_VERSION("X-Resto-Protocol-Version"),
    PROTOCOL_CHANGES("X-Resto-Protocol-Changes"),
    PROTOCOL_DATA_CLASSES("X-Resto-Protocol-Data-Classes"),
    GUID_EXPLAIN("X-Resto-Guid-Explain"),
    EDITION("X-Resto-ServerEdition"),
    TERMINAL_ID("X-Resto-TerminalId"),
    TERMINAL_TOKEN("X-Resto-TerminalToken"),
    AUTH_TYPE("X-Resto-AuthType"),
    AUTH_RESULT("X-Resto-AuthResult"),

    /**
     * Kept alongside FRONT_LOGGED_IN_USER_ID, which maps to a different header string.
     */
    @Deprecated
    FRONT_LOGINED_USER_ID("X-Resto-FrontLoginedUserId"),

    FRONT_LOGGED_IN_USER_ID("X-Resto-FrontLoggedInUserId"),
    CORRELATION_ID("X-Resto-CorrelationId"),
    LICENSE_HASH("X-Resto-License-Hash"),
    RESTRICTIONS_STATE_HASH("X-Resto-RestrictionsState-Hash"),
    OBTAINED_LICENSE_CONNECTIONS_IDS("X-Resto-ConnectionTokens");


    /**
     * Set once by the constructor and never reassigned in this enum.
     */
    private String name;

    RPCHeaders(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
