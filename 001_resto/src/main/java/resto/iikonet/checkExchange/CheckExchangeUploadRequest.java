/*
 * Builds the body of an exchange-check request: who is asking (department, tax ids, host, DNS
 * suffix, license hardware id) and which protocol version it speaks for each exchange type. A
 * static table gives the default protocol name per type. The constructor turns that table into the
 * version list once, and lets entries in resto.properties replace or drop single protocols. The
 * client serializes the whole object to JSON, so every field, including the version list without a
 * getter, becomes part of the payload.
 */
package resto.iikonet.checkExchange;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.iikonet.UploadRequest;
import resto.iikonet.protocol.IikoBizExchangeProtocols;
import resto.iikonet.protocol.IikoBizExchangeType;
import resto.iikonet.protocol.IikoBizProtocol;
import resto.utils.log4j.RestoLogger;

public class CheckExchangeUploadRequest extends UploadRequest {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    //   Имя отдела
    @Nullable
    private final String departmentName;
    //   ИНН владельца
    @Nullable
    private final String inn;
    //   Код причины постановки на учет владельца
    @Nullable
    private final String accountingReasonCode;
    //   Имя компьютера
    @Nullable
    private final String computerName;
    //   Специфичный для подключения DNS-суффикс
    @Nullable
    private final String networkName;
    //   Hardware ID лицензии
    @NotNull
    private final String hwId;

    /**
     * Default protocol name per exchange type, filled once in the static block; a type missing
     * here is never reported to the server.
     */
    @NotNull
    private static final Map<IikoBizExchangeType, String> PROTOCOL_VERSIONS = Maps.newHashMap();

    static {
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.DELIVERY_ORDERS, IikoBizExchangeProtocols.DELIVERY_ORDERS.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.DELIVERY_SETTINGS, IikoBizExchangeProtocols.DELIVERY_SETTINGS.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.MOBILE_DELIVERY, IikoBizExchangeProtocols.MOBILE_DELIVERY.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.ORGANIZATION_USERS, IikoBizExchangeProtocols.ORGANIZATION_USERS.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.PAYMENT_TYPES, IikoBizExchangeProtocols.PAYMENT_TYPES.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.STOP_LISTS, IikoBizExchangeProtocols.STOP_LISTS.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.CUSTOMERS_EXCHANGE, IikoBizExchangeProtocols.CUSTOMERS_EXCHANGE.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.NOMENCLATURE_EXPORT, IikoBizExchangeProtocols.NOMENCLATURE_EXPORT.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.CITY_EXPORT, IikoBizExchangeProtocols.CITY_EXPORT.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.RMS_SETTINGS, IikoBizExchangeProtocols.RMS_SETTINGS.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.OLAPS, IikoBizExchangeProtocols.OLAPS.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.RABBIT_MQ, IikoBizExchangeProtocols.RABBIT_MQ.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.EMPLOYEES_DATA, IikoBizExchangeProtocols.EMPLOYEES_DATA.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.EVENTS, IikoBizExchangeProtocols.EVENTS.getName());
        PROTOCOL_VERSIONS.put(IikoBizExchangeType.NOTICES, IikoBizExchangeProtocols.NOTICES.getName());
    }

    /**
     * Filled once in the constructor and read only through JSON serialization of this object.
     */
    @NotNull
    private final List<ExchangeProtocolVersionDto> versions = Lists.newArrayList();

    public CheckExchangeUploadRequest(@NotNull String clientId, @Nullable UUID knownServerId, @Nullable String departmentName,
                                      @Nullable String inn, @Nullable String accountingReasonCode, @Nullable String computerName,
                                      @Nullable String networkName,
                                      @NotNull String hwId) {
        super(clientId, knownServerId);
        this.departmentName = departmentName;
        this.inn = inn;
        this.accountingReasonCode = accountingReasonCode;
        this.computerName = computerName;
        this.networkName = networkName;
        this.hwId = hwId;
        // Properties are read at construction time, so a changed override takes effect only for
        // requests built afterwards.
        this.versions.addAll(getProtocolVersions());
    }

    @NotNull
    private static Collection<ExchangeProtocolVersionDto> getProtocolVersions() {
        // Requires RestoProperties to be registered in the service locator, or no request can be
        // built.
        RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);
        List<ExchangeProtocolVersionDto> result = Lists.newArrayList();
        for (Map.Entry<IikoBizExchangeType, String> protocol : PROTOCOL_VERSIONS.entrySet()) {
            IikoBizExchangeType exchangeType = protocol.getKey();
            Class<? extends IikoBizProtocol> protocolClass = exchangeType.getProtocolClass();
            // The key is built from the protocol enum's simple class name; for a protocol class
            // named Foo the key is "iikobiz-Foo".
            String propertyName = String.format("iikobiz-%s", protocolClass.getSimpleName());
            String propertyValue = restoProperties.getPropertyOptional(propertyName, RestoProperties.PropertyType.STRING);
            String protocolVersion = protocol.getValue();

            // A non-empty value is matched to the enum constants without regard to case, and the
            // constant's own spelling is sent: a value "v2" against a constant named "V2" sends
            // "V2". If no constant matches, the default version is sent and no warning is logged.
            if (!Strings.isNullOrEmpty(propertyValue)) {
                for (IikoBizProtocol enumValue : protocolClass.getEnumConstants()) {
                    if (StringUtils.equalsIgnoreCase(enumValue.getName(), propertyValue)) {
                        protocolVersion = enumValue.getName();
                        LOG.warn.format("Protocol version is overridden in resto.properties: new value for protocol %s is %s.",
                                protocolClass.getSimpleName(), protocolVersion);
                        break;
                    }
                }
                result.add(new ExchangeProtocolVersionDto(exchangeType, protocolVersion));
            } else if (propertyValue == null) {
                result.add(new ExchangeProtocolVersionDto(exchangeType, protocolVersion));
            } else {
                LOG.warn.format("Protocol version is overridden in resto.properties: new value for protocol %s is empty (i.e. not going to send it to iiko.Biz at all).",
                        protocolClass.getSimpleName());
            }
        }
        return result;
    }

    @Nullable
    public String getDepartmentName() {
        return departmentName;
    }

    @Nullable
    public String getInn() {
        return inn;
    }

    @Nullable
    public String getAccountingReasonCode() {
        return accountingReasonCode;
    }

    @Nullable
    public String getComputerName() {
        return computerName;
    }

    @Nullable
    public String getNetworkName() {
        return networkName;
    }

    @NotNull
    public String getHwId() {
        return hwId;
    }

}
