package resto.iikonet.protocol;

/** Протокол для обмена с плагином для обмена заказами на доставку */
public enum DeliveryOrdersProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic"),

    /** Текст источника маркетинга */
    MARKETING_SOURCE_TEXT("MarketingSourceText"),

    /** Количество персон */
    PERSONS_COUNT("PersonsCount"),

    /** Идентификатор источника маркетинга */
    MARKETING_SOURCE_ID("MarketingSourceId"),

    /** Оценка доставки */
    DELIVERY_OPINION("DeliveryOpinion"),

    /** Поддержка скидок в заказе на доставку */
    DISCOUNTS_BASIC("DiscountsBasic"),

    /** Использование внешней доставки */
    EXTERNAL_DELIVERY_SERVICE("ExternalDeliveryService"),

    /** История доставок по идентификатору клиента */
    DELIVERY_HISTORY_BY_CUSTOMER_ID("DeliveryHistoryByCustomerId"),

    /** Назначить курьера на заказ */
    ASSIGN_COURIER("AssignCourier"),

    /** Заказы на несколько статусов */
    DELIVERY_ORDERS_BY_SEVERAL_STATUSES("DeliveryOrdersBySeveralStatuses"),

    /** Поддержка заказов без клиента */
    NULLABLE_CUSTOMER("NullableCustomer");

    /**
     * The protocol string exchanged with the plugin; getName returns it unchanged.
     */
    private final String name;

    /**
     * The name is kept separate from name() so the constant identifier and the wire string can
     * differ.
     */
    DeliveryOrdersProtocol(String name) {
        this.name = name;
    }

    /**
     * Implements IikoBizProtocol so all protocol enums can be handled through one interface.
     */
    @Override
    public String getName() {
        return name;
    }
}
