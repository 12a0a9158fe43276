package resto.iikonet.protocol;

/** Протокол для обмена с плагином для обмена настройками доставки */
public enum DeliverySettingsProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic"),

    /** Кастомные вопросы доставки */
    SURVEY_ITEMS("SurveyItems"),

    /** Учет ревизий, поддержка инкрементального обновления, получение изменений со стороны iiko.BizServer, оффсет
     * в первом запросе. */
    REVISIONS("Revisions"),

    /** Поддержка скидок в заказе на доставку */
    DISCOUNTS_BASIC("DiscountsBasic"),

    /** Поддержка публикации доступных adressId на терминале оформления доставки */
    DELIVERY_TERMINAL_ADDRESSES("DeliveryTerminalAddresses"),

    /** Доступна поддержка периода доставки и самовывоза */
    DELIVERY_SELF_SERVICE_DURATION("DeliverySelfServiceDuration"),

    /**
     * The trailing semicolon lets a new capability be appended without touching the previous line.
     */
    ;

    /**
     * The wire name of this settings protocol level.
     */
    private final String name;

    DeliverySettingsProtocol(String name) {
        this.name = name;
    }

    /**
     * Returns the fixed string given in the constructor, never null for the declared constants.
     */
    @Override
    public String getName() {
        return name;
    }
}
