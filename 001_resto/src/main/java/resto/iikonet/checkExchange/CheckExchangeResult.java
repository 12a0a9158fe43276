/*
 * Holds the reply to an exchange check with iiko.Biz. It says whether exchange is allowed, whether
 * the organization exists on the iiko.Biz side, the organization's details and which protocols are
 * outdated. The class has no setters, so its fields are filled only when checkExchange parses the
 * JSON response into this type.
 */
package resto.iikonet.checkExchange;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.iikonet.ReplicationResult;
import resto.iikonet.protocol.IikoBizExchangeType;

public class CheckExchangeResult extends ReplicationResult {

    /**
     * Позволен ли обмен
     */
    private boolean allowed;

    /**
     * Была ли создана организация на стороне IBIZ
     */
    private boolean isOrganizationCreated;

    /**
     * Название организации
     */
    private String organizationName;

    /**
     * Адрес заведения
     */
    private String address;

    /**
     * Iso-код валюты
     */
    private String currencyIsoName;

    /**
     * Имя ответственного (администратора)
     */
    private String administratorName;

    /**
     * Email
     * */
    private String email;

    /**
     * Exchange types the server reports as outdated; it stays null when the response leaves the
     * field out.
     */
    private IikoBizExchangeType[] outdatedProtocols;

    /**
     * @param serverId Идентификатор сервера RMS/Chain
     * @param success  Признак успеха
     * @param errorText Описание ошибки
     */
    public CheckExchangeResult(@NotNull UUID serverId, boolean success, String errorText) {
        super(serverId, success, errorText);
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isOrganizationCreated() {
        return isOrganizationCreated;
    }

    public String getEmail() {
        return email;
    }

    public String getAdministratorName() {
        return administratorName;
    }

    public String getCurrencyIsoName() {
        return currencyIsoName;
    }

    public String getAddress() {
        return address;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    /**
     * The caller treats null and an empty array alike: in both cases no exchange events are reset.
     */
    @Nullable
    public IikoBizExchangeType[] getOutdatedProtocols() {
        return outdatedProtocols;
    }


}
