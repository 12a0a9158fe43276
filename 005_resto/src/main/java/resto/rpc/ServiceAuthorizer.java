/*
 * Authorizes an incoming RPC request from its headers. It first checks the client's back version,
 * edition and type through VersionChecker, so a version or edition mismatch fails before any
 * credentials are examined. It then picks one authorizer by client type: front and delivery
 * clients use the front-request authorizer, and server clients that send both a terminal id and a
 * token use token authorization. Every other request, including a server client missing either of
 * those headers, falls back to the login and password-hash headers.
 */
package resto.rpc;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

import resto.ClientTypes;
import resto.front.card.AuthData;
import resto.permissions.AuthException;
import resto.permissions.Authorizer;
import resto.permissions.FrontRequestAuthorizer;
import resto.permissions.LoginPasswordAuthorizer;
import resto.permissions.TerminalTokenAuthorizer;

class ServiceAuthorizer implements Authorizer {
    private HttpServletRequest request;

    public ServiceAuthorizer(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    @Nullable
    public AuthData authorize() throws AuthException {
        // Проверяем версию клиента
        // Если версии клиента/сервера не совпадают бросаем исключение

        String backVersion = request.getHeader(RPCHeaders.BACK_VERSION.getName());
        String clientEdition = request.getHeader(RPCHeaders.EDITION.getName());
        String clientType = request.getHeader(RPCHeaders.AUTH_TYPE.getName());
        
        VersionChecker.check(backVersion, clientEdition, clientType);
        
        // Теперь определяем метод авторизации и по нему идем
        // дальше
        
        if (ClientTypes.isFront(clientType) || ClientTypes.isDelivery(clientType)) {
            return new FrontRequestAuthorizer(request).authorize();
        } else {
            String terminalID = request.getHeader(RPCHeaders.TERMINAL_ID.getName());
            String terminalToken = request.getHeader(RPCHeaders.TERMINAL_TOKEN.getName());
            if(ClientTypes.isServer(clientType) && !StringUtils.isEmpty(terminalID) && !StringUtils.isEmpty(terminalToken)) {
                return new TerminalTokenAuthorizer(terminalID, terminalToken).authorize();
            } else {
                String login = request.getHeader(RPCHeaders.LOGIN.getName());
                String passwordHash = request.getHeader(RPCHeaders.PASSWORD_HASH.getName());
                return new LoginPasswordAuthorizer(login, passwordHash).authorize();
            }
        } 
    }

    /**
     * Returns a constant, so logging the authorizer never prints request headers or credentials.
     */
    @Override
    public String toString() {
        return "ServiceAuthorizer{}";
    }
}
