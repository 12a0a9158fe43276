/*
 * Lists the iiko.Biz exchange kinds, each with a numeric id, and links each kind to the enum class
 * that holds its protocol variants. The static map is filled once when the class is initialized,
 * after all constants exist, so getProtocolClass is a plain map lookup. A new constant added
 * without its put would make that lookup return null.
 */
package resto.iikonet.protocol;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Типы обмена для iiko.Biz
 */
public enum IikoBizExchangeType {
    /**
     * Ids run 0 to 14 in declaration order, the same as the ordinals, but getId returns the stored
     * value, so reordering the constants does not change any id.
     */
    DELIVERY_ORDERS(0),
    DELIVERY_SETTINGS(1),
    MOBILE_DELIVERY(2),
    ORGANIZATION_USERS(3),
    PAYMENT_TYPES(4),
    STOP_LISTS(5),
    CUSTOMERS_EXCHANGE(6),
    NOMENCLATURE_EXPORT(7),
    CITY_EXPORT(8),
    RMS_SETTINGS(9),
    OLAPS(10),
    RABBIT_MQ(11),
    EMPLOYEES_DATA(12),
    EVENTS(13),
    NOTICES(14),
    ;

    /** Идентификатор */
    private final int id;

    /** Сопоставление типа обмена классу его протокола */
    private static final Map<IikoBizExchangeType, Class<? extends IikoBizProtocol>> PROTOCOL_CLASSES;

    static {
        PROTOCOL_CLASSES = Maps.newHashMap();
        PROTOCOL_CLASSES.put(DELIVERY_ORDERS, DeliveryOrdersProtocol.class);
        PROTOCOL_CLASSES.put(DELIVERY_SETTINGS, DeliverySettingsProtocol.class);
        PROTOCOL_CLASSES.put(MOBILE_DELIVERY, MobileDeliveryProtocol.class);
        PROTOCOL_CLASSES.put(ORGANIZATION_USERS, OrganizationUsersProtocol.class);
        PROTOCOL_CLASSES.put(PAYMENT_TYPES, PaymentTypesProtocol.class);
        PROTOCOL_CLASSES.put(STOP_LISTS, StopListsProtocol.class);
        PROTOCOL_CLASSES.put(CUSTOMERS_EXCHANGE, CustomersExchangeProtocol.class);
        PROTOCOL_CLASSES.put(NOMENCLATURE_EXPORT, NomenclatureExportProtocol.class);
        PROTOCOL_CLASSES.put(CITY_EXPORT, CityExportProtocol.class);
        PROTOCOL_CLASSES.put(RMS_SETTINGS, RmsSettingsProtocol.class);
        PROTOCOL_CLASSES.put(OLAPS, OlapsProtocol.class);
        PROTOCOL_CLASSES.put(RABBIT_MQ, RabbitMqProtocol.class);
        PROTOCOL_CLASSES.put(EMPLOYEES_DATA, EmployeesDataProtocol.class);
        PROTOCOL_CLASSES.put(EVENTS, EventsProtocol.class);
        PROTOCOL_CLASSES.put(NOTICES, NoticesProtocol.class);
    }

    IikoBizExchangeType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * For example, CITY_EXPORT yields CityExportProtocol.class, whose REVISIONS constant is the
     * current one chosen in IikoBizExchangeProtocols.
     */
    public Class<? extends IikoBizProtocol> getProtocolClass() {
        return PROTOCOL_CLASSES.get(this);
    }
}
